// JSON keys: imgBig (String, image URL)
package com.brivezo.model.movie;

/**
 * 影片剧照
 */
public class MovieGallery {

	private String imgBig;

	public String getImgBig() {
		return imgBig;
	}

	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}
}
