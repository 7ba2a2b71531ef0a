// JSON keys: movie (Movie object), planInfo (array of Plan)
package com.brivezo.model.movie;

import java.util.List;

/**
 * 一部影片在某影院某天的场次
 */
public class MoviePlan {

	private Movie movie;
	private List<Plan> planInfo;

	public Movie getMovie() {
		return movie;
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
	}

	public List<Plan> getPlanInfo() {
		return planInfo;
	}

	public void setPlanInfo(List<Plan> planInfo) {
		this.planInfo = planInfo;
	}
}
