/*
 * Delivers background results to ThreadFragment2 on the main thread through a weak reference. A
 * message with code 13 dismisses progress and shows a generic forum error toast. A message with
 * code 31 updates the fragment's progress dialog text for steps 0 to 3. Other codes fall through
 * to the base Handler.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syledor.tapatalksdnmcharge.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class ThreadHandler extends Handler {
	
	/**
	 * A weak reference, so a queued message does not keep a destroyed fragment alive.
	 */
	WeakReference<ThreadFragment2> fragmentRef;

	public ThreadHandler(ThreadFragment2 fragment) {

		fragmentRef = new WeakReference<ThreadFragment2>(fragment);
	
	}

	@Override
	public final void handleMessage(final Message msg) {

		// Messages that arrive after the fragment has been collected are dropped.
		if (fragmentRef == null || fragmentRef.get()==null)
			return;

		ThreadFragment2 fragment = fragmentRef.get();
		if (13 == msg.what) {
			// msg.obj must be a HashMap for code 13; the toast always shows the generic error
			// string.
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			map.get("errormessage");
			fragment.dismissProgress();
			Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
		} else if (31 == msg.what && fragment.progressDialog != null) {
			// msg.obj must be an Integer. Steps outside 0 to 3 set an empty message.
			int step = (Integer) msg.obj;
			String message = "";
			if (step == 0) {
				message = fragment.getActivity().getString(R.string.connecting_to_server);
			} else if (step == 1) {
				message = fragment.getActivity().getString(R.string.sending_request_to_server);
			} else if (step == 2) {
				message = fragment.getActivity().getString(R.string.receiving_from_server);
			} else if (step == 3) {
				message = fragment.getActivity().getString(R.string.processing);
			}
			fragment.progressDialog.setMessage(message);
		}
		super.handleMessage(msg);
		
	}

}
