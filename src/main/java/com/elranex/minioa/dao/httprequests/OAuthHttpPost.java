/*
 * A form POST that appends the current access token as a parameter. When no current token exists,
 * it first tries a password login with the stored user info.
 */
package com.elranex.minioa.dao.httprequests;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthHttpPost extends HttpPost {
	
	public OAuthHttpPost(String url) {
		super(url);
	}
	
	@Override
	protected List<NameValuePair> getActiualParams(List<NameValuePair> params) {
		List<NameValuePair> actiualParams = new ArrayList<NameValuePair>(super.getActiualParams(params));
		
		// If the login gives a negative uid, the other pairs are sent without a token. Otherwise
		// AccessToken.getCurrent must now be non-null, or reading the token below throws.
		if (AccessToken.getCurrent() == null){
			//重新生成token
			if (MiniOAAPI.GetAccessTokenByPassword(getUsersInfoUtil().getUserInfo().username, 
					getUsersInfoUtil().getUserInfo().password).uid < 0)
				return actiualParams;
		}
		
		actiualParams.add(new BasicNameValuePair(Constants.OAuthAccessToken, AccessToken.getCurrent().getToken()));
		return actiualParams;
	}
	public UsersInfoUtil getUsersInfoUtil(){		
		return UIHelper.getUsersInfoUtil();
	}

}
