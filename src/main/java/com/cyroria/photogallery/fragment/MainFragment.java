/*
 * Shows the device's photo albums as a grid of buckets, keeping only images whose files still
 * exist, and opens ImageGridActivity with a bucket's images when one is tapped. onCreateView
 * builds the list and grid through Imagerefresh, then registers receivers for "refresh" and
 * "delete" broadcasts, which patch or rebuild that list. It also starts a background thread that
 * queries a server. The reply can start a repeating timer that posts message 20 to handlertimer to
 * load an interstitial ad. It can also send UPDATE_TAG to handlerVersion, which shows an update
 * dialog and, five seconds later, a promotion dialog. windowFocus is set in onResume and cleared
 * in onPause, and it gates the update dialog and the ads.
 */
package com.cyroria.photogallery.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.activity.ImageGridActivity;
import com.cyroria.photogallery.adapter.ImageBucketAdapter;
import com.cyroria.photogallery.dialog.UpdateDialogVerison;
import com.cyroria.photogallery.dialog.UpdateDialogVerison2;
import com.cyroria.photogallery.model.GameInfosVersionModel;
import com.cyroria.photogallery.model.ImageBucket;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.model.MyConfig;
import com.cyroria.photogallery.utils.AlbumHelper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.twotoasters.jazzylistview.JazzyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	@SuppressWarnings("unused")
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	 /**
	  * Both are filled from the server JSON on the network thread, and only status 1 with
	  * in_control 0 lets the update, promotion and ad logic run.
	  */
	 public int status;
   public  int in_control;
	private JazzyGridView mGrid;
	private AlbumHelper helper; 
	private List<ImageBucket> dataList;
	private ImageBucketAdapter adapter;// 自定义的适配器
	private View rootView;
	
	/**
	 * Message code the network thread uses to hand a filled GameInfosVersionModel to
	 * handlerVersion.
	 */
	public static final int UPDATE_TAG = 564;

	
	
	MainFragment act;
	GameInfosVersionModel info;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * messages posted from the network thread are handled there, where dialogs can be created.
	 */
	Handler handlerVersion = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TAG:
				// A message that arrives while the fragment is paused is dropped, and nothing
				// sends it again.
				if (windowFocus) {
					info = (GameInfosVersionModel) msg.obj;
					
					final String ntId = info.getNtId();
					newVersionUrl=info.getUpdatePath();
					// An empty update URL means there is no update, so the update dialog is
					// skipped and only the promotion check below runs.
					if (!newVersionUrl.equals("")) {
						Log.v("version", "777777");
						// The listener reads the fields newVersionUrl and updateDialogVersion, and
						// both are assigned before the dialog can receive a click.
						View.OnClickListener itemsOnClick = new View.OnClickListener() {
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btnCancelversion:
									//点击取消按键
									updateDialogVersion.dismiss();
									break;
								case R.id.btnEnterversion:
									Uri uri = Uri.parse(newVersionUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									updateDialogVersion.dismiss();
									startActivity(intent);
									break;
								default:
									break;
								}
							}
						};
						updateDialogVersion = new UpdateDialogVerison(
								getActivity(), R.style.CustomDialog3,
								itemsOnClick);
						updateDialogVersion.show();
						updateDialogVersion.setTvTitle(getString(R.string.update_dialog_title));
						updateDialogVersion.setTvContent(getString(R.string.update_dialog_msg));
					}
					// ntId holds the server's "url_scheme" value and is used as a package name;
					// getPackageInfo throws NameNotFoundException when no such package is
					// installed.
					if (ntId != null && !"".equals(ntId)) {
						try {
							packageInfo = getActivity().getPackageManager().getPackageInfo(ntId, 0);
						} catch (PackageManager.NameNotFoundException e) {
							packageInfo = null;
							e.printStackTrace();
						}
						final String ntPath = info.getNtPath();
						// The promotion is offered only when that package is missing and there is
						// a link to open.
						if (packageInfo == null
								&& (ntPath != null && !"".equals(ntPath))) {
							
							itemsOnClick2 = new View.OnClickListener() {
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btnCancelversion2:
										//点击取消按键
										updateDialogVersion2.dismiss();
										break;
									case R.id.btnEnterversion2:
										Uri uri = Uri.parse(ntPath);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										updateDialogVersion2.dismiss();
										startActivity(intent);
										break;
									default:
										break;
									}
								}
							};
							// show the promotion dialog after a short delay
							Message mymsg = new Message();
							mymsg.what = 10000;
							MainFragment.this.handlertimer.sendMessageDelayed(mymsg,5000);
							
							Log.v("ppp", "10000");
						}
					}
				}
				break;
			}
		};
		};
	/**
	 * Null after a failed lookup, which is the condition for showing the promotion.
	 */
	PackageInfo packageInfo;
	View.OnClickListener itemsOnClick2 ;
	
	/**
	 * Handles code 20 from the ad timer and code 10000 from the delayed promotion.
	 */
	Handler handlertimer = new Handler(){
		public void handleMessage(Message mymsg) {
			switch (mymsg.what) {
			case 20:
				
				
				// Timer ticks that arrive while paused are skipped, not queued, so after resuming
				// the next ad waits for the next tick.
				if (windowFocus) {
					show_big_ad();
				}
				
				
				
				break;
			case 10000:
				Log.v("ppp", "sdsdsdsds");
				// Any exception while building the promotion dialog is swallowed, so a failure
				// here never propagates out of the handler.
				try {
					updateDialogVersion2 = new UpdateDialogVerison2(getActivity(), R.style.CustomDialog3, itemsOnClick2);
					updateDialogVersion2.show();
					updateDialogVersion2.setTvTitle(info.getNtTitle());
					updateDialogVersion2.setTvContent(info.getNtMsg());
					updateDialogVersion2.setImgIcon(info.getPicPath());
				} catch (Exception e) {
				}

			default:
				break;
			}
			super.handleMessage(mymsg);
		};
		};
	
	
	
	
	/**
	 * Handles "refresh": it appends the image at the "path" extra to the bucket named "TakePhoto"
	 * and adds one to its count. dataList must already exist, which holds because registration
	 * follows Imagerefresh.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String  path=intent.getStringExtra("path");
			Log.v("abab", "得到扫描后的路径"+path);
			for (int i = 0; i < dataList.size(); i++) {
				Log.v("dsds", dataList.get(i).bucketName);
				if (dataList.get(i).bucketName.equals("TakePhoto")) {
					ImageBucket bucket = dataList.get(i);
					ImageItem imageItem = new ImageItem();
					imageItem.imagePath = path;
					bucket.count = bucket.count+1;
					bucket.imageList.add(imageItem);
					// Removing and re-inserting at i keeps the bucket at the same grid position;
					// the object is the one already updated above.
					dataList.remove(i);
					dataList.add(i, bucket);
				
					break;
				}
			}
			// Runs even when no "TakePhoto" bucket matched, so the grid is then only redrawn.
			adapter.notifyDataSetChanged();
		}
	};
	
	
	
	
	
	/**
	 * Handles "delete" by rebuilding every bucket from the album helper, not by removing one item.
	 */
	private BroadcastReceiver mBroadcastReceiver_delete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Toast.makeText(MainFragment.this.getActivity(),"delete", Toast.LENGTH_LONG).show();
			MainFragment.this.Imagerefresh();
		}
	};
	
	private InterstitialAd interstitial;
	private Timer timer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // rootView must be inflated first, because Imagerefresh's initView looks up the grid
		 // inside it.
		 rootView = inflater.inflate(R.layout.activity_image_bucket, container,
				false);
		 Log.v("hh","11111");
				Imagerefresh();
	    // On recreation the saved effect is applied, with 8 if the key is absent. On first
	    // creation setupJazziness is not called at all.
	    if (savedInstanceState != null) {
            mCurrentTransitionEffect = savedInstanceState.getInt(KEY_TRANSITION_EFFECT, 8);
            setupJazziness(mCurrentTransitionEffect);
        }
	// Receivers are registered on the activity each time the view is created and unregistered in
	// onDestroyView, so registrations stay paired with the view lifecycle.
	IntentFilter myIntentFilter = new IntentFilter();
	myIntentFilter.addAction("refresh");
	//注册广播
	this.getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	IntentFilter myIntentFilter2 = new IntentFilter();
	myIntentFilter2.addAction("delete");
	//注册广播
	this.getActivity().registerReceiver(mBroadcastReceiver_delete, myIntentFilter2);
	
	// Starts a new network thread every time the view is created.
	neiTui();
	
	
	
		return rootView;
	}
	/**
	 * Rebuilds dataList from scratch, copying only items whose file exists and dropping empty
	 * buckets. For example, a bucket of 5 entries with 2 deleted files becomes ImageBucket(3,
	 * name, the 3 survivors), and one with all files missing is left out.
	 */
	private void initData() {
		sp = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		dataList = new ArrayList<ImageBucket>();
		List<ImageBucket> list = helper.getImagesBucketList(false);
		// keep only buckets that still have existing image files
		for (int i = 0; i < list.size(); i++) {
			List<ImageItem> listItem = new ArrayList<ImageItem>();
			int count = 0;
			for (int j = 0; j < list.get(i).imageList.size(); j++) {
				if (isFileIsExists(list.get(i).imageList.get(j).imagePath)) {
					listItem.add(list.get(i).imageList.get(j));
					count++;
				} 
			}
			if (count != 0) {
				dataList.add(new ImageBucket(count, list.get(i).bucketName, listItem));
			}
		}
	}
	
	/**
	 * Any exception while checking the path counts as a missing file and returns false.
	 */
	private boolean isFileIsExists(String filePath) {
		boolean file = false;
		Log.i("www", filePath);
		try {
			File f = new File(filePath);
			if (f.exists()) {
				file = true;
			}
		} catch (Exception e) {
		}
		return file;
	}
	
	/**
	 * Binds an adapter over the current dataList. A tap passes that bucket's imageList under
	 * EXTRA_IMAGE_LIST and its name under "name"; the cast to Serializable holds because initData
	 * builds each list as an ArrayList.
	 */
	private void initView(View view) {
		mGrid = (JazzyGridView) view.findViewById(android.R.id.list);

		adapter = new ImageBucketAdapter(getActivity(), dataList);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ImageGridActivity.class);
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("name", dataList.get(position).bucketName);
				startActivity(intent);
				
			}
		});
	}
	private static final String KEY_TRANSITION_EFFECT = "transition_effect";
	private int mCurrentTransitionEffect = 1;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_TRANSITION_EFFECT, mCurrentTransitionEffect);
	}
	
	/**
	 * Stores the effect so that onSaveInstanceState can persist it across recreation.
	 */
	private void setupJazziness(int effect) {
		mCurrentTransitionEffect = effect;
		
		mGrid.setTransitionEffect(mCurrentTransitionEffect);
		
	}
	
	@Override
	@SuppressLint("SdCardPath")
	public void onResume() {
		super.onResume();
		// Allows the handlers to show dialogs and ads again.
		windowFocus = true;
		
    	MobclickAgent.onResume(getActivity());  //umeng
    		Log.v("hh","2222");

	
	}
	/**
	 * The order matters: the helper is initialised before initData reads buckets, and dataList
	 * exists before initView builds an adapter over it. The adapter field ends up as the one set
	 * on the grid, which the "refresh" receiver notifies.
	 */
	private void Imagerefresh(){
		helper = AlbumHelper.getHelper();
		helper.init(getActivity());
		initData();
		initView(rootView);
		adapter = new ImageBucketAdapter(getActivity(), dataList);	
		mGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Written in the lifecycle callbacks and read in both handlers.
	 */
	private boolean windowFocus = false;
	@Override
	public void onPause() {
		super.onPause();
		windowFocus = false;
		MobclickAgent.onPause(getActivity());  //umeng
	}
	
	@Override
	public void onDestroyView() {
		// A later onCreateView registers the receivers again and may start a new timer. Messages
		// already queued still arrive and are checked against windowFocus.
		super.onDestroyView();
		//注销广播，停止插屏广告的计时
		this.getActivity().unregisterReceiver(mBroadcastReceiver);
		this.getActivity().unregisterReceiver(mBroadcastReceiver_delete);
		if (timer != null) {
			timer.cancel();
		}
	}
	
	
	
	
	/**
	 * Kept in a field so that the update dialog's click listener can open it.
	 */
	private String newVersionUrl = "";
	

	
	/**
	 * Queries the server for update/promotion info and the interstitial ad interval.
	 */
	private void neiTui(){
		// Waits 2 s, then sends a GET with a 60 s connect timeout and joins the body lines into
		// one string. Any exception, including a missing JSON key, prints a stack trace and ends
		// the thread without further effect.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				 Log.v("version", "11111111getversion");
						
			try {
				Thread.sleep(2000);
				
				String path = "http://app.example/gonglue_xilie/ping.php?id=" + MyConfig.packageName + "&version=" + MyConfig.version;
				Log.v("path", path);
				URL url = new URL(path);
			
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(60000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					StringBuffer sb = null;
					BufferedReader br = null;
					String len;
					sb = new StringBuffer();
					br = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					while ((len = br.readLine()) != null) {
						sb.append(len);
					}
					br.close();
					conn.disconnect();
					JSONObject object = new JSONObject(sb.toString());
					
					// getInt throws if a key is missing, which aborts everything after it.
					status = object.getInt("status");
				   in_control = object.getInt("in_control");
						Log.v("version", "22222222status:"+status);
						Log.v("version", "3333333in_control"+in_control);
					
					if ((status == 1) && (in_control == 0)) {
						GameInfosVersionModel info = new GameInfosVersionModel();
						
						info.setUpdatePath(object.getString("update_url"));
						// The server gives seconds, so "30" becomes 30000 ms. The value is stored
						// statically in MyConfig.
						MyConfig.big_ad_interval = Integer.parseInt(object.getString("big_ad_interval"))*1000;
							Log.v("fdfd", "dd"+MyConfig.big_ad_interval);
						// "0" disables the ad timer; Timer.schedule would reject a period of 0
						// with IllegalArgumentException.
						if (!object.getString("big_ad_interval").equals("0")) {
							
							timer= new Timer();
							Log.v("version", "3333");
							TimerTask task = new TimerTask (){
							    @Override
							public void run() {
							        
								Message mymsg = new Message();
								mymsg.what = 20;
								handlertimer.sendMessage(mymsg);
							    }
							};
							// The first tick fires at once and then repeats every interval. The
							// task runs on the Timer's own thread, so it only posts to
							// handlertimer.
							timer.schedule(task, 0, MyConfig.big_ad_interval);
						}
						
						
						Boolean has_neitui = false;
                        Boolean  has_update = false;
						JSONArray array;
                        try {
                            // Only the first entry of neitui_list is used. If the list is missing
                            // or empty, has_neitui stays false; a missing field after the flag is
                            // set leaves it true with the fields read so far.
                            array = object.getJSONArray("neitui_list");
                            if (array.length()>0) {
                           	 has_neitui = true;
                             JSONObject object2=array.getJSONObject(0);
                                info.setNtTitle(object2.getString("headline"));
                                info.setNtMsg(object2.getString("description"));
                                info.setPicPath(object2.getString("thumb_url"));
                                info.setNtPath(object2.getString("url"));
                                info.setNtId(object2.getString("url_scheme"));
                                Log.v("version", "44444");
                            }
                        } catch (Exception e) {
                        }
					                // With no promotion, a non-empty update_url also becomes
					                // NtPath; ntId stays unset, so handlerVersion shows only the
					                // update dialog.
					                if (!has_neitui&&(!object.getString("update_url").equals(""))) {
					                	has_update = true;
					                	info.setNtPath(object.getString("update_url"));
					                	Log.v("version", "55555");
					                }
                // Nothing is sent when there is neither a promotion nor an update; otherwise the
                // info goes to handlerVersion.
                if (!has_neitui&&!has_update) {
               	 return;
                }else {
                    	handlerVersion.sendMessage(handlerVersion.obtainMessage(UPDATE_TAG, info));
                    	Log.v("version", "66666");
                }
                
                
             
                
						
					}
                    
				}									
				} catch (Exception e) {
					e.printStackTrace();
				}

					}
		}).start();
		
	}
	
	
/**
 * Creates and loads a new interstitial on every call and shows it only when the received ad is the
 * current instance. A late callback from an instance that has since been replaced therefore shows
 * nothing, and any exception during the request is swallowed.
 */
public void show_big_ad(){
		
		Log.v("lll", ""+MyConfig.to_show_big_ad());
		interstitial = new InterstitialAd(getActivity(),
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Initiate a generic request to load it with an ad
		 try {
			 AdRequest adRequest = new AdRequest();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
					
					
					@Override
					public void onPresentScreen(Ad ad) {
						
					}
					
					@Override
					public void onLeaveApplication(Ad ad) {
						
					}
					
					@Override
					public void onFailedToReceiveAd(Ad ad,
							AdRequest.ErrorCode error) {
						
					}
					
					@Override
					public void onDismissScreen(Ad ad) {
						
					}
					
					@Override
					public void onReceiveAd(Ad ad) {
						if (ad == interstitial) {
							interstitial.show();
						}
					}
				});
		} catch (Exception e1) {
		}

	}
	private SharedPreferences sp = null;
    UpdateDialogVerison updateDialogVersion = null;
    UpdateDialogVerison2 updateDialogVersion2 = null;
}
