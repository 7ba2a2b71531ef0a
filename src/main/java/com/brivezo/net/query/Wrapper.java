package com.brivezo.net.query;

import java.util.List;

/**
 * IQueryListener 的查询结果：errorCode 为 0 表示成功，否则 message 是失败说明。
 */
public class Wrapper {

	public int errorCode;

	public String message;

	/** 成功时的结果；单个对象也放在列表中 */
	public List resultList;
}
