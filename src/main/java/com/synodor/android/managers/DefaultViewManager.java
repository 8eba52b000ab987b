package com.synodor.android.managers;

import android.content.Context;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the default-view options and sends the user's choice, relaying results to registered
 * callbacks.
 */
public class DefaultViewManager {

	private Set<DefaultViewCallback> callbacks=new HashSet<DefaultViewCallback>();

	private Context context;

	public void loadDefaultViewOptionsAvalible()
	{
		// Results arrive in the receiver field below.
		ServerCommunicator.getDefaultViewOptions(receiver, context);

	}

	public void registerCallback(DefaultViewCallback callback) {
		callbacks.add(callback);
	}

	public void unregisterCallback(DefaultViewCallback callback) {
		// callbacks is null after destroy.
		if(callbacks!=null)
		callbacks.remove(callback);
	}

	public void destroy() {
		destroy(false);
	}

	/**
	 * Only the first call does anything: callbacks and context become null. removeLastSync is not
	 * read.
	 */
	public void destroy(boolean removeLastSync) {
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
			context = null;
		}
	}
	
	public void sendDefaultView(final DefaultViewRequestModel defaultViewModel)
	{
		
		ServerCommunicator.sendDefaultView(defaultViewModel,new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
			
				@Override
				public void onReceiveResultSuccess(ConvoResponseBase object,
						ConvoObject refferer) {
					
					// The login data is updated once, whether or not any callback is registered,
					// and is then saved below.
						
						if(ConvoInstanceFactory.getInstance()!=null&&ConvoInstanceFactory.getInstance().getAppSessionManager()!=null&&ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view()!=null)
						{
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setOption_value(defaultViewModel.getOption_value());
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setOption_id(defaultViewModel.getOption_id());
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setCustom_value_type(defaultViewModel.getCustom_value_type());
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setCustom_value(defaultViewModel.getCustom_value());
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setCustom_value_name(defaultViewModel.getCustom_value_name());
							ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setOption_name(defaultViewModel.getOption_name());
						}
					if (callbacks != null)
					for (DefaultViewCallback callback : callbacks) {
						// Callbacks get refferer cast to DefaultViewRequestModel, not
						// defaultViewModel.
						callback.onDefaultViewImplementedSuccess((DefaultViewRequestModel) refferer);
						
					}
					
					// Stores the whole login data as JSON under "LOGIN_DATA".
					String json = (new Gson()).toJson(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData());
					ConvoInstanceFactory.getInstance().getSessionDiskManager().save("LOGIN_DATA", json);	
					
					
				}
				
				@Override
				public void onReceiveResultProgress(int current, int max) {
					
				}
				@Override
				public void onReceiveResultFailure(String resultCode,
						String resultMessage, ConvoObject refferer, int httpCode) {
					if (callbacks == null) return;
					
					for (DefaultViewCallback callback : callbacks) {
						
						callback.OnDefaultViewImplementedFailed((DefaultViewRequestModel) refferer);
					}
				}
			},context);
	}

	private ServerResponseReceiver.Receiver receiver = new ServerResponseReceiver.Receiver<DefaultViewListModel>() {

		@Override
		public void onReceiveResultSuccess(DefaultViewListModel object,
				ConvoObject refferer) {
			// An exception from any callback ends the loop, so later callbacks miss the result.
			try {
				for (DefaultViewCallback callback : DefaultViewManager.this.callbacks) {
					// Each callback receives itself as the first argument.
					callback.onDefaultViewLoadSuccess( callback,object);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onReceiveResultFailure(String resultCode,
				String resultMessage, ConvoObject refferer, int httpCode) {
			// A load failure is only logged; callbacks are not told.
			Log.d("", "");

		}

		@Override
		public void onReceiveResultProgress(int current, int max) {

		}

	};


}
