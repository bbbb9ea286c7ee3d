/*
 * Breadcrumb entry whose category sets its depth, together with display text and a target place.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.place.shared.Place;

public class NavigationItem {
	/**
	 * Defines the "depth" of the navigation item.
	 */
	public enum Category {
		// Several names share the same position.
		Home(0), Module(1), Domain(2), Environment(3), Dashboard(4), Component(5), Log(6), Database(2), AppModelItem(
				3), Execution(4);

		private int position;

		private Category(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	};

	public Category category;
	public String text;
	public Place place;

	public NavigationItem(Category category, String text, Place place) {
		super();
		this.category = category;
		this.text = text;
		this.place = place;
	}

	/**
	 * Hashing and equality use only the category, so two items of the same category are equal
	 * whatever their text or place, such as two Domain items for different domains.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NavigationItem other = (NavigationItem) obj;
		if (category != other.category)
			return false;
		return true;
	}
}
