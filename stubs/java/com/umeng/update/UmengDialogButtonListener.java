// Stands in for the Umeng update SDK's UmengDialogButtonListener (not served): hears which button
// of the update dialog was pressed (UpdateStatus.Update, NotNow or Ignore).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
