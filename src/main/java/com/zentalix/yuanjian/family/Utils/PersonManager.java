/*
 * Runs each client SDK call on a background AsyncTask and hands its integer result to a
 * PDialogListener on the main thread. Each public do* method builds a RequestTask with a numeric
 * request code. doInBackground switches on that code, casts the BaseRequest to the matching
 * request class and calls one private wrapper around TGClientSDK. The wrappers share the
 * loginHandle and playHandle fields: login stores the login handle, the stream-start calls store
 * the play handle, and the stop calls reset it. Login must therefore finish before other calls,
 * and a stream must be started before snapshot, record, seek or stop act on it.
 */
package com.zentalix.yuanjian.family.Utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentalix.yuanjian.family.Utils.req.AlarmNotifyRequest;
import com.zentalix.yuanjian.family.Utils.req.BaseRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodTimeRequest;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;
import com.zentalix.yuanjian.family.Utils.req.GetCameraInfoRequest;
import com.zentalix.yuanjian.family.Utils.req.GetDeviceTreeRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.LogoutRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SetOnlineNumRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopCloudVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StopRealPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;

import java.util.Locale;

public class PersonManager
{
	/**
	 * Result of the most recent request run by doInBackground, shared by all tasks. Each matched
	 * case overwrites it and the method returns it; if the code matches no case, the previous
	 * value is returned again.
	 */
	private	int	lastResult=0;

	/**
	 * Starts at -1 until a login task has run. Every wrapper except login and startRealStream
	 * passes this field to the SDK; startRealStream takes its handle from the request instead.
	 */
	private int loginHandle = -1;

	/**
	 * Starts at -1. It is set by startRealStream, startVodPlay and the two cloud start calls, and
	 * set to 0 by the three stop calls. Snapshot, record and seek read whatever value is current.
	 */
	private int playHandle = -1;// handle of the stream being played

	private void setLoginHandle(int handle)
	{
		loginHandle=handle;
	}

	private void setPlayHandle(int handle)
	{
		playHandle=handle;
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private PersonManager()
	{

	}

	public	static	PersonManager instance=null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards, so the whole
	 * object, including both handles, is shared by every caller.
	 */
	public	static	PersonManager getPersonManager()
	{
		if(instance==null)
		{
			synchronized (PersonManager.class)
			{
				instance=new PersonManager();
			}
		}
		return instance;
	}

	/**
	 * Holds one request per task. The request code chosen by the do* caller selects the branch in
	 * doInBackground, and the listener receives the result on the main thread.
	 */
	private	class	RequestTask extends AsyncTask< Void, Void, Integer>
	{
		private	BaseRequest	request=null;
		private	PDialogListener	listener=null;
		private	int	requestType=0;

		public	RequestTask(int requestType,BaseRequest request,PDialogListener listener)
		{
			this.requestType = requestType;
			this.request=request;
			this.listener=listener;
		}

		/**
		 * Sends the asynchronous login with the server address, credentials, node, callback and
		 * login type from the request. The returned value is stored as loginHandle whatever it is,
		 * so every later request uses it.
		 */
		public 	int	login(LoginRequest request)
		{
			Log.i("TASK","aaaaaaaaaaaaa loginTask");
			int result= TGClientSDK.getInstance().TGClient_AsyncLogin(
					request.getServerIP(),request.getServerPort(),
					request.getUser(), request.getPwd(),
					request.getNodeID(),request.getCallback(),request.getLoginType());
			// Builds the log line with a fixed mask in place of the password, and boxes the port
			// as a Short for the %d format.
			Log.d("TASK","aaaaaaaaaaa"+String.format(Locale.getDefault(), "IP==>%s PORT==>%d user==>%s pwd==>%s", request.getServerIP(),
					Short.valueOf(request.getServerPort()), request.getUser(), "******"));
			Log.i("TASK","aaaaaaaaaaaaa login handle: "+result);
			setLoginHandle(result);
			return result;
		}

		/**
		 * Fetches the tree nodes under the request's current node id, paging with its start index
		 * and limit.
		 */
		public int getDeviceTree(GetDeviceTreeRequest request)
		{
			return TGClientSDK.getInstance().TGClient_GetTreeNodes(loginHandle,
					request.getCurrNodeid(),
					request.getStartIndex(), request.getLimit());
		}

		/**
		 * Passes the camera id and the type of the request's switcher; the third argument is fixed
		 * at 1.
		 */
		private int switchCloud(CloudSwitchRequest request)
		{
			return TGClientSDK.getInstance().TGClient_SetCloud(loginHandle,
					request.getIpcId(),
					1,
					request.getSwitcher().getType());
		}

		/**
		 * Starts playback of one cloud file with the request's decode, YUV and notify callbacks.
		 * The returned value becomes playHandle, which stopCloudVod later passes back to the SDK.
		 */
		private int startCloudVodFile(CloudVodFileRequest request)
		{
			int result =  TGClientSDK.getInstance().TGClient_StartCloudVodFileStream(loginHandle,
					request.getIpcId(),
					request.getFileId(),
					request.getHwnd(),
					request.getDecCB(),
					request.getYuvCB(),
					request.getNofityCB(),
					request.getContext());
			setPlayHandle(result);
			return result;
		}

		/**
		 * Works like startCloudVodFile but selects the cloud recording by start and end time
		 * instead of by file id.
		 */
		private int startCloudVodTime(CloudVodTimeRequest request)
		{
			int result = TGClientSDK.getInstance().TGClient_StartCloudVodTimeStream(loginHandle,
					request.getIpcId(),
					request.getStartTime(),
					request.getEndTime(),
					request.getHwnd(),
					request.getDecCB(),
					request.getYuvCB(),
					request.getNofityCB(),
					request.getContext());
			setPlayHandle(result);
			return result;
		}

		/**
		 * Unlike the other wrappers, passes the login handle carried in the request rather than
		 * the loginHandle field. The result becomes playHandle for later stop, snapshot and record
		 * calls.
		 */
		public int startRealStream(RealStreamRequest request)
		{
			int result=TGClientSDK.getInstance().TGClient_StartRealPlay(request.getLoginHandle(),
					request.getIpcNid(),
					request.getChanleId(),
					request.getDecCallback(),
					request.getYucCallback(),
					request.getNofityCB(),
					request.getContext());
			setPlayHandle(result);
			return	result;
		}

		/**
		 * Ignores the request, so callers may pass null. Stops the stream in playHandle, then sets
		 * playHandle to 0 whatever the SDK returned.
		 */
		private int stopRealPlay(StopRealPlayRequest request)
		{
			int result = TGClientSDK.getInstance().TGClient_StopRealPlay(loginHandle,  playHandle);
			setPlayHandle(0);
			return result;
		}

		private int setOnlineNum(SetOnlineNumRequest request)
		{
			return TGClientSDK.getInstance().TGClient_SetOnlineNum(loginHandle,
					request.getOnlineNum());
		}

		private int logout(LogoutRequest request)
		{
			return TGClientSDK.getInstance().TGClient_Logout(loginHandle);
		}

		/**
		 * Snapshot, record and stop-record act on the current playHandle, so they only reach a
		 * stream if a start request has completed before them.
		 */
		private int takeSnapshot(SnapshotRequest request)
		{
			return TGClientSDK.getInstance().TGClient_Snapshot(loginHandle,
					playHandle, request.getFullFileName() , request.getPlayType() );
		}

		private int startRecord(StartRecordRequest request)
		{

			return TGClientSDK.getExistingInstance().TGClient_StartRecord(loginHandle, playHandle , request.getFullFileName(), request.getPlayType());

		}

		/**
		 * Takes a StartRecordRequest as well, but reads only its play type.
		 */
		private int stopRecord(StartRecordRequest request)
		{
			return TGClientSDK.getInstance().TGClient_StopRecord(loginHandle,playHandle, request.getPlayType() );
		}

		private int startVodPlay(StartVodPlayRequest request)
		{
			int result = TGClientSDK.getInstance().TGClient_StartVodPlay(loginHandle,
					request.getLlIpcId(),
					request.getChnID(),
					request.getStartTime(),
					request.getEndTime(),
					request.getRecordType(),
					request.getDecCB(),
					request.getYuvCB(),
					request.getNofityCB(),
					request.getContext());
			setPlayHandle(result);
			return result;
		}

		/**
		 * Like stopRealPlay, reads no request field and resets playHandle to 0 after the call.
		 */
		private int stopVodPlay(StopVodPlayRequest request)
		{
			int result =TGClientSDK.getInstance().TGClient_StopVodPlay(loginHandle, playHandle);
			setPlayHandle(0);
			return result;
		}

		/**
		 * Also reads no request field, and sets playHandle to 0 after stopping the cloud stream.
		 */
		private int stopCloudVod(StopCloudVodRequest request)
		{
			int result =TGClientSDK.getInstance().TGClient_StopCloudVodStream(loginHandle, playHandle);
			setPlayHandle(0);
			return result;
		}

		/**
		 * Seeks the current playHandle, forwarding the seek time, file percent, file position and
		 * file time from the request unchanged.
		 */
		private int seekVod(SeekVodRequest request)
		{
			return TGClientSDK.getInstance().TGClient_SeekVodStream(loginHandle,
					playHandle,
					request.getSeekTime(),
					request.getFilePercent(),
					request.getFilePos(),
					request.getFileTime());
		}

		/**
		 * Pages alarm notifications by start index and limit within the request's start and end
		 * times.
		 */
		private int getAlarmList(AlarmNotifyRequest request)
		{
			return TGClientSDK.getInstance().TGClient_GetAlarmNotify(loginHandle,
					request.getStartIndex(),
					request.getLimit(),
					request.getStartTime(),
					request.getEndTime());
		}

		/**
		 * Only the camera id and time range come from the request; the other three arguments are
		 * the same fixed constants for every query.
		 */
		private int queryCloudStorage(CloudStorageRequest request)
		{
			return TGClientSDK.getInstance().TGClient_GetVodPeriod(loginHandle,
					request.getIpcId(),
					1,
					request.getBeginTime(),
					request.getEndTime(),
					1,
					0
			);
		}

		private int sendFeedback(FeedBackRequest request)
		{
			return TGClientSDK.getInstance().TGClient_FeedBack(loginHandle,
					request.getSzTime(),
					request.getSzSoftVersion(),
					request.getSzBackType(),
					request.getSzContent());
		}

		/**
		 * Only the node id string comes from the request; the two arguments before it are fixed.
		 */
		private int getDeviceTreeMap(GetCameraInfoRequest request)
		{
			return TGClientSDK.getInstance().TGClient_GetCamerInfo(loginHandle,0,-1,request.getNidString());
		}

		/**
		 * Forwards the request's turn-off value and camera id with the stored login handle.
		 */
		private int switchCamera(SwitchCameraRequest request)
		{
			return TGClientSDK.getInstance().TGClient_SwitchCamer(loginHandle, request.getnTurnOff(), request.getIpcId());
		}

		/**
		 * Runs on the main thread because onPostExecute calls it. The listener is optional, so
		 * with a null listener the result is dropped.
		 */
		protected void deliverResult(Integer result)
		{
			super.onPostExecute(result);
			if(listener!= null)
				listener.onPostExecute(result);
		}

		/**
		 * Runs on a worker thread. The request code decides which class this.request is cast to,
		 * so a code paired with a request of another class throws ClassCastException here. Every
		 * matched branch stores its SDK result in lastResult.
		 */
		@Override
		protected Integer doInBackground(Void... params)
		{
			switch (requestType)
			{
				case 59909:
				{
					LoginRequest r=(LoginRequest)this.request;
					Log.i("TASK","aaaaaaaaaaaaa PROTOCOL_LOGIN_REQ");
					lastResult=login(r);
				}
					break;
				case 1048577:
				{
					LogoutRequest r=(LogoutRequest)this.request;
					lastResult=logout(r);
				}
				break;
				case 8289:
				{
					GetCameraInfoRequest r=(GetCameraInfoRequest)this.request;
					lastResult=getDeviceTreeMap(r);
				}
				break;
				case 40961:
				{
					SetOnlineNumRequest r=(SetOnlineNumRequest)this.request;
					lastResult=setOnlineNum(r);
				}
				break;
				case 40969:
				{
					StartVodPlayRequest r=(StartVodPlayRequest)this.request;
					lastResult=startVodPlay(r);
				}
				break;
				case 40970:
				{
					StopVodPlayRequest r=(StopVodPlayRequest)this.request;
					lastResult=stopVodPlay(r);
				}
				break;
				case 40977:
				{
					SeekVodRequest r=(SeekVodRequest)this.request;
					lastResult=seekVod(r);
				}
				break;
				case 59917:
				{
					RealStreamRequest r=(RealStreamRequest)this.request;
					lastResult=startRealStream(r);
				}
				break;
				case 40968:
				{
					StopRealPlayRequest r=(StopRealPlayRequest)this.request;
					lastResult=stopRealPlay(r);
				}
				break;
				case 40963:
				{
					SnapshotRequest r=(SnapshotRequest)this.request;
					lastResult=takeSnapshot(r);
				}
				break;
				case 40965:
				{
					StartRecordRequest r=(StartRecordRequest)this.request;
					lastResult=startRecord(r);
				}
				break;
				// This branch has no break of its own and falls through to default, which ends the
				// switch. A case placed between the two would also run after stopRecord.
				case 40967:
				{
					StartRecordRequest r=(StartRecordRequest)this.request;
					lastResult=stopRecord(r);
				}
				default:
					break;
				case 8276:
				{
					AlarmNotifyRequest r = (AlarmNotifyRequest) this.request;
					lastResult=getAlarmList(r);
				}
				break;
				case 59915:
				{
					FeedBackRequest r = (FeedBackRequest) this.request;
					lastResult=sendFeedback(r);
				}
				break;

				case 40978:
				{
					GetDeviceTreeRequest r=(GetDeviceTreeRequest)this.request;
					lastResult=getDeviceTree(r);
				}
				break;

				case 8332:
				{
					CloudStorageRequest r=(CloudStorageRequest)this.request;
					lastResult=queryCloudStorage(r);
				}
				break;

				case 59913:
				{
					SwitchCameraRequest r=(SwitchCameraRequest)request;
					lastResult=switchCamera(r);
				}
				break;

				case 40971:
				{
					CloudSwitchRequest r=(CloudSwitchRequest)request;
					lastResult=switchCloud(r);
				}
				break;

				case 40974:
				{
					CloudVodFileRequest r=(CloudVodFileRequest)request;
					lastResult=startCloudVodFile(r);
				}
				break;

				case 40975:
				{
					CloudVodTimeRequest r=(CloudVodTimeRequest)request;
					lastResult=startCloudVodTime(r);
				}
				break;

				case 40976:
				{
					StopCloudVodRequest r=(StopCloudVodRequest)request;
					lastResult=stopCloudVod(r);
				}
				break;
			}

			return	lastResult;
		}

		@Override
		protected void onPostExecute(Integer i)
		{
			deliverResult(i);
		}
	}

	/**
	 * Each do* method pairs one request code with its branch in doInBackground. execute() queues
	 * the task on AsyncTask's serial executor, so these requests run one after another in
	 * submission order.
	 */
	public void doLogin(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(59909,request,listener);
		task.execute();
	}

	public void doLogout(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(1048577,request,listener);
		task.execute();
	}

	public void doSetOnlineNum(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40961,request,listener);
		task.execute();
	}

	public void doGetCameraInfo(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(8289,request,listener);
		task.execute();
	}

	public void doSnapshot(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40963,request,listener);
		task.execute();
	}

	public void doStartRecord(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40965,request,listener);
		task.execute();
	}

	public void doStopRecord(BaseRequest request,PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40967,request,listener);
		task.execute();
	}

	/**
	 * Uses the thread pool executor instead of execute(), so starting a real stream is not queued
	 * behind the serial tasks and may run alongside them. The SuppressLint annotation silences the
	 * API-level check for executeOnExecutor.
	 */
	@SuppressLint("NewApi")
	public void doPlayRealStream(BaseRequest request,	PDialogListener listener)
	{
		RequestTask	task=new RequestTask(59917,request,listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * PlayVideoUtil sends this and the other stop requests with a null request and a null
	 * listener, which the stop wrappers and deliverResult both allow.
	 */
	public void doStopRealStream(BaseRequest request,	PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40968,request,listener);
		task.execute();
	}

	public void doStartVodPlay(BaseRequest request,	PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40969,request,listener);
		task.execute();
	}
	
	public void doStopVodPlay(BaseRequest request,	PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40970,request,listener);
		task.execute();
	}

	public void doSeekVod(BaseRequest request,	PDialogListener listener)
	{
		RequestTask task = new RequestTask(40977, request, listener);
		task.execute();
	}

	public void doGetAlarmList(BaseRequest request, PDialogListener listener)
	{
		RequestTask task = new RequestTask(8276, request, listener);
		task.execute();
	}

	public void doFeedback(BaseRequest request, PDialogListener listener)
	{
		RequestTask task = new RequestTask(59915, request, listener);
		task.execute();
	}

	public void doGetDeviceTreeNode(BaseRequest request,PDialogListener listener)
	{
		RequestTask task=new RequestTask(40978,request,listener);
		task.execute();
	}

	public void doCloudStorageQuery(BaseRequest request, PDialogListener listener)
	{
		RequestTask task = new RequestTask(8332, request,listener);
		task.execute();
	}

	public void doSwitchCamera(BaseRequest request, PDialogListener listener)
	{
		RequestTask task = new RequestTask(59913, request, listener);
		task.execute();
	}

	public void doSetCloud(BaseRequest request, PDialogListener listener)
	{
		RequestTask task=new RequestTask(40971, request, listener);
		task.execute();
	}

	public void doCloudVodFile(BaseRequest request, PDialogListener listener)
	{
		RequestTask task=new RequestTask(40974,request,listener);
		task.execute();
	}

	public void doCloudVodTime(BaseRequest request, PDialogListener listener)
	{
		RequestTask task=new RequestTask(40975, request, listener);
		task.execute();
	}

	public void doStopCloudVod(BaseRequest request,	PDialogListener listener)
	{
		RequestTask	task=new RequestTask(40976,request,listener);
		task.execute();
	}

	/**
	 * Returns the handle from the last completed start or stop: -1 before any stream, 0 after a
	 * stop.
	 */
	public int getPlayHandle()
	{
		return	playHandle;
	}

	public int getLoginHandle() {return loginHandle;}
}
