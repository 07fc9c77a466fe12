/*
 * Edits the month note passed in the "note" extra and saves it to the server on a background task,
 * then returns the saved note to the caller as the activity result. The note's id picks the
 * endpoint: an id of zero or below marks a placeholder that has never been saved, so it is
 * inserted; otherwise it is updated.
 */
package com.elranex.minioa.ui.monthnote;

import android.content.Intent;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MonthNote;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.StringUtils;

/**
 *
 * 编辑每月有期盼
 *
 */
public class EditMonthNoteActivity extends PostBaseActivity {

  private MonthNote mMonthNote;

  @Override
  protected void initData() {
    super.initData();
    // Set by the list screen; onSave reads fields from it, so the extra must be present.
    mMonthNote = (MonthNote) getIntent().getSerializableExtra("note");
  }

  @Override
  protected void onClickSaveBtn() {
    HideKeyboard();
    // When images are attached, upLoadPics runs here instead of onSave.
    if (getImageTotalCount() > 0) {// 先上传图片
      upLoadPics();
    } else {
      onSave();
    }
  }

  @Override
  protected void onSave() {
    final String content = getContentStr();
    new OAHttpTask() {

      // Captured before run overwrites mMonthNote.id with the server id, so the caller can still
      // find its row by the old, possibly negative, placeholder id.
      int moldId = mMonthNote.id;

      @Override
      public OAHttpTaskParam run() {
        String url = (mMonthNote.id <= 0) ? "person/insertschedule"
            : "person/updateschedule";
        RequestParams params = new RequestParams();
        params.add("uid", getUsersInfoUtil().getUserInfo().uid);
        params.add("sid", mMonthNote.id);
        params.add("content", content);
        params.add("eventdate", mMonthNote.eventdate);
        params.add("duration", 1);
        params.add("type", 4);

        JSON json = MiniOAAPI.startRequest(url, params);
        if (json == null) {
          return OAHttpTaskParam.CreateErrorParam("网络错误");
        } else {
          String error = json.getString("error");
          if (!StringUtils.IsNullOrEmpty(error)) {
            return OAHttpTaskParam.CreateErrorParam(error);
          }
          Schedule schedule = new Schedule(json);
          // Copies the server's id, so a newly inserted note now carries a positive id.
          mMonthNote.id = schedule.id;
          mMonthNote.content = schedule.content;
        }
        return new OAHttpTaskParam();
      }

      @Override
      protected void onPostExecute(Object obj) {
        hideProgressView();
        OAHttpTaskParam task = (OAHttpTaskParam) obj;
        if (task.code == OnOAHttpTaskListener.STATE_ERROR) {
          UIHelper.ToastMessage(mContext, task.error);
        } else {
          HideKeyboard();
          Intent intent = new Intent();
          intent.putExtra("note", mMonthNote);
          intent.putExtra("id", moldId);
          setResult(RESULT_OK, intent);
          finish();
        }
      }

      @Override
      protected void onPreExecute() {
        showProgressMsg("正在保存...");
      }
    }.exec();
  }
}
