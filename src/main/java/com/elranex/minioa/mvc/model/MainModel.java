/*
 * Holds no behavior beyond the BaseModel built from the given Context.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

public class MainModel extends BaseModel {

	public MainModel(Context context) {
		super(context);
	}

}
