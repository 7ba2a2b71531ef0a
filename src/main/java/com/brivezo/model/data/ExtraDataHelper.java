/*
 * Copies a Plan's show details into a ChooseSeatExtra for the seat screen, taking film and cinema
 * from the plan when it carries them and from the arguments otherwise.
 */
package com.brivezo.model.data;

import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;

/**
 * 构造页面间传递的数据
 */
public class ExtraDataHelper {

	/** 选座页数据；plan 中的影片、影院优先于传入的 */
	public static ChooseSeatExtra createChooseSeatExtra(Plan plan, Movie movie, Cinema cinema) {
		// plan must not be null, since its getters run before any check; a null movie or cinema
		// with none in the plan leaves those fields null.
		ChooseSeatExtra extra = new ChooseSeatExtra();
		extra.setPlanId(plan.getPlanId());
		extra.setPlanTime(plan.getFeatureTime());
		extra.setHallName(plan.getHallName());
		extra.setLanguage(plan.getLanguage());
		extra.setScreenType(plan.getScreenType());

		if (plan.getMovie() != null) {
			movie = plan.getMovie();
		}
		if (movie != null) {
			extra.setMovieId(movie.getMovieId());
			extra.setMovieName(movie.getMovieName());
		}
		if (plan.getCinema() != null) {
			cinema = plan.getCinema();
		}
		if (cinema != null) {
			extra.setCinemaId(cinema.getCinemaId());
			extra.setCinemaName(cinema.getCinemaName());
		}
		return extra;
	}
}
