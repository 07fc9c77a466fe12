/*
 * Base for models that turn network responses into an OAHttpTaskParam. The checkNetJSON variants
 * set STATE_ERROR with the server's error text, or with the localized network_not_connected
 * message when the response is null. The get*OAHttpTaskParam helpers build plain error or success
 * results. Subclasses reach the logged-in user through getUsersInfoUtil and resources through the
 * constructor's Context.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.List;

public class BaseModel {
	protected Context ctx;
	public BaseModel(Context context) {
		ctx =context;
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	/**
	 * The network message is only a fallback for a null json; a non-null json with an empty error
	 * value keeps the default code, and the json is still attached as data.
	 */
	protected OAHttpTaskParam checkNetJSON(JSON json) {
		OAHttpTaskParam result = new OAHttpTaskParam();
		String error = ctx.getResources().getString(
				R.string.network_not_connected);
		if (json != null) {
			error = json.getString("error");
			if (!StringUtils.IsNullOrEmpty(error)) {
				result.error = error;
				result.code = OnOAHttpTaskListener.STATE_ERROR;
			}
		} else {
			result.error = error;
			result.code = OnOAHttpTaskListener.STATE_ERROR;
		}
		result.data = json;
		return result;
	}
	/**
	 * Same checks as the JSON overload, but it reads the entity's error field and stores the
	 * entity in obj rather than data.
	 */
	protected OAHttpTaskParam checkNetJSON(NetDataBaseEntity obj) {
		OAHttpTaskParam result = new OAHttpTaskParam();
		String error = ctx.getResources().getString(
				R.string.network_not_connected);
		if (obj != null) {
			error =obj.error;
			if (!StringUtils.IsNullOrEmpty(error)) {
				result.error = error;
				result.code = OnOAHttpTaskListener.STATE_ERROR;
			}
		} else {
			result.error = error;
			result.code = OnOAHttpTaskListener.STATE_ERROR;
		}
		result.obj = obj;
		return result;
	}
	/**
	 * Fills a caller-supplied param instead of a new one, so fields set beforehand are kept unless
	 * an error overwrites them.
	 */
	protected OAHttpTaskParam checkNetJSON(OAHttpTaskParam result,JSON json) {
		String error = ctx.getResources().getString(
				R.string.network_not_connected);
		if (json != null) {
			error = json.getString("error");
			if (!StringUtils.IsNullOrEmpty(error)) {
				result.error = error;
				result.code = OnOAHttpTaskListener.STATE_ERROR;
			}
		} else {
			result.error = error;
			result.code = OnOAHttpTaskListener.STATE_ERROR;
		}
		result.data = json;
		return result;
	}

	/**
	 * Only a null list counts as a failure; an empty list gives the default result, and the list
	 * itself is never attached.
	 */
	protected OAHttpTaskParam checkNetListJSON(List<JSON> list) {
		OAHttpTaskParam result = new OAHttpTaskParam();
		String error = ctx.getResources().getString(
				R.string.network_not_connected);
		if (list == null) {
			result.code = OnOAHttpTaskListener.STATE_ERROR;
			result.error = error;
		}
		return result;
	}

	protected OAHttpTaskParam getErrOAHttpTaskParam(String error) {
		OAHttpTaskParam result = new OAHttpTaskParam();
		result.code = OnOAHttpTaskListener.STATE_ERROR;
		result.error = error;
		return result;
	}

	protected OAHttpTaskParam getSucOAHttpTaskParam(Object obj) {
		OAHttpTaskParam result = new OAHttpTaskParam();
		result.obj = obj;
		return result;
	}

	protected OAHttpTaskParam getSucOAHttpTaskParam() {
		return new OAHttpTaskParam();

	}
	
	public Context getContext(){
		return ctx;
	}
}
