/*
 * Holder for the home response, with its slideshow, purchase-item and guide lists. Each list is
 * stored and returned as the same object, and any of them may be null.
 */
package com.symerio.miaosha.bean.kill;

import com.symerio.miaosha.bean.WorthBuyBean;

import java.util.ArrayList;

public class MainBean {
	private ArrayList<SlideShowBean> slideshow;
	private ArrayList<KillBean> kills;
	private ArrayList<WorthBuyBean> guides;
	public ArrayList<SlideShowBean> getSlideshow() {
		return slideshow;
	}

	public void setSlideshow(ArrayList<SlideShowBean> slideshow) {
		this.slideshow = slideshow;
	}

	public ArrayList<KillBean> getKills() {
		return kills;
	}

	public void setKills(ArrayList<KillBean> kills) {
		this.kills = kills;
	}

	public ArrayList<WorthBuyBean> getGuides() {
		return guides;
	}

	public void setGuides(ArrayList<WorthBuyBean> guides) {
		this.guides = guides;
	}
}
