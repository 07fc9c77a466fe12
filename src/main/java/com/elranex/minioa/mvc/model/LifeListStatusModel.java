/*
 * A model that adds nothing to BaseModel beyond its constructor.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

public class LifeListStatusModel extends BaseModel {

	public LifeListStatusModel(Context context) {
		super(context);
	}
}
