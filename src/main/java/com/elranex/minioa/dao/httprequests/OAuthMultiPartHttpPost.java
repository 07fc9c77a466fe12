/*
 * A multipart POST that appends the current access token as an extra text part. When no current
 * token is set, it logs in first with the stored username and password.
 */
package com.elranex.minioa.dao.httprequests;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;

public class OAuthMultiPartHttpPost extends MultiPartHttpPost {

	public OAuthMultiPartHttpPost(String url) {
		super(url);
	}
	
	@Override
	protected List<FormBodyPart> getActiualParts(List<FormBodyPart> parts) {
		try {
			if (AccessToken.getCurrent() == null){
				//重新生成token
				MiniOAAPI.GetAccessTokenByPassword(getUsersInfoUtil().getUserInfo().username, 
						getUsersInfoUtil().getUserInfo().password);
			}
			
			List<FormBodyPart> actiualParts =  new ArrayList<FormBodyPart>(super.getActiualParts(parts));
			actiualParts.add(new FormBodyPart(Constants.OAuthAccessToken,new StringBody(AccessToken.getCurrent().getToken())));
			return actiualParts;
		} catch (Exception e) {
			return parts;
		}
	}
	public UsersInfoUtil getUsersInfoUtil(){		
		return UIHelper.getUsersInfoUtil();
	}
}
