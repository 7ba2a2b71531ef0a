/*
 * Copies a ticket order, and the plan, cinema and movie reached through it, into a PayOrderExtra
 * for payment. It also formats prices through NumberUtil with the pattern "0.##". The plan is
 * optional. Cinema and movie are read only from the plan, so without a plan none of their fields
 * are filled.
 */
package com.brivezo.hengdian.utils;

import com.brivezo.hengdian.model.PayOrderExtra;
import com.brivezo.hengdian.model.TicketOrder;
import com.brivezo.model.Cinema;
import com.brivezo.model.movie.Movie;
import com.brivezo.model.movie.Plan;
import com.brivezo.util.NumberUtil;

public class Utils
{
	public static final String TAG = "Utils";
	
	/**
	 * The order-level and goods fields are always copied. Plan, cinema and movie fields are set
	 * only when that object exists; otherwise they keep whatever defaults PayOrderExtra has.
	 */
	public static PayOrderExtra createPayOrderExtra(TicketOrder ticketOrder){
		Plan plan = ticketOrder.getPlan();
		Movie movie = plan != null ? plan.getMovie() : null;
		Cinema cinema = plan != null ? plan.getCinema() : null;
		PayOrderExtra orderExtra = new PayOrderExtra();
		
  		orderExtra.setOrderId(ticketOrder.getOrderId());//订单号
  		orderExtra.setChannelOrderId(ticketOrder.getChannelOrderId());//外部订单号
  		orderExtra.setSeatInfo(ticketOrder.getSeatInfo());
  		orderExtra.setMobile(ticketOrder.getMobile());
  		orderExtra.setCount(ticketOrder.getCount());
  		// The order money arrives as a string and is parsed here, so a null or non-numeric amount
  		// throws before the extra is returned.
  		orderExtra.setOrderMoney(Double.parseDouble(ticketOrder.getMoney()));
  		// Appending an empty string turns the status into its string form, which the extra stores.
  		orderExtra.setOrderStatus(ticketOrder.getOrderStatus()+"");//订单状态
  		
  		orderExtra.setGoodIds(ticketOrder.getGoodsId());//商品id集合
  		orderExtra.setGoodsCount(ticketOrder.getGoodsCount());//商品数量集合
  		orderExtra.setGoodsName(ticketOrder.getGoodsName());//商品名字集合
  		orderExtra.setGoodsPrice(ticketOrder.getGoodsPrice());//商品销售价格
  		orderExtra.setGoodsVipPrice(ticketOrder.getGoodsVipPrice());//商品VIP价格
  		orderExtra.setPromotion(ticketOrder.getPromotion());//促销信息
  		orderExtra.setSubsidyDesc(ticketOrder.getSubsidyDesc());//补贴的商品列表的简要描述
  		orderExtra.setSubsidyPrice(ticketOrder.getSubsidyPrice());//补贴的商品列表的价格
  		
  		if(plan != null){
  			orderExtra.setPlanId(plan.getPlanId());//计划id
  			orderExtra.setPlanTime(plan.getFeatureTime());//放映时间
  			orderExtra.setLanguage(plan.getLanguage());//语言类型
  			orderExtra.setScreenType(plan.getScreenType());//放映类型
  			orderExtra.setHallName(plan.getHallName());//放映厅名字
  			orderExtra.setPayServicePrice(plan.getPayServicePrice());//支付服务费
  		}
  		
  		if(cinema != null){
  			orderExtra.setCinemaId(cinema.getCinemaId());//影院id
  			orderExtra.setCinemaName(cinema.getCinemaName());//影院名字
  		}
  		
  		if(movie != null){
  			orderExtra.setMovieId(movie.getMovieId());//影片id
  			orderExtra.setMovieName(movie.getMovieName());//影片名称
  		}
  		
		return orderExtra;
	}
	
	/**
	 * 格式化价格数字，最多保留两位有效小数
	 */
	public static String formatPriceNumber(double number){
		// Both overloads share this pattern, so a number and its string form format the same way.
		return NumberUtil.formatDouble(number, "0.##");
	}

	public static String formatPriceNumber(String number){
		// The string is parsed first, so a null or non-numeric value throws before any formatting
		// happens.
		return NumberUtil.formatDouble(Double.parseDouble(number), "0.##");
	}

}
