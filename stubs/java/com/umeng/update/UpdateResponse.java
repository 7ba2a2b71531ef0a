/*
 * Stand-in for the Umeng update SDK's UpdateResponse (the update server's answer; opaque to the
 * app). The stand-in never has an update, so none is ever made.
 */
package com.umeng.update;

public class UpdateResponse {
}
