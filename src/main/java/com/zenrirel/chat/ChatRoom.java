/*
 * Runs a one-to-one chat screen between the user and one friend, whose ids come from shared
 * preferences, and shows their messages from HujjMSgProvider. Each onResume saves the friend named
 * by the launching intent, reads both ids back, sets the toolbar title from the contacts database,
 * and builds a fresh adapter that restartLoader's cursor then replaces. Text and location messages
 * are inserted into the provider first, and the new row id goes to SendMessageToFriend with the
 * text. Camera, gallery and recorder results come back through onActivityResult and are
 * Base64-encoded for SendImage or SendAudio. Location messages wait on a one-second Timer until
 * the location callback has filled refreshLat and refreshLng.
 */
package com.zenrirel.chat;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenrirel.Asynctask.SendAudio;
import com.zenrirel.Asynctask.SendImage;
import com.zenrirel.Asynctask.SendMessageToFriend;
import com.zenrirel.R;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.DeviceInfo;
import com.zenrirel.utils.MyLocationSearch;
import com.zenrirel.utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Acts as the click listener for the message box and every attachment layout and button, and as
 * the SendMessageToFriend.updateListView callback, so it passes itself to SendMessageToFriend.
 */
public class ChatRoom extends ActionBarActivity implements  LoaderManager.LoaderCallbacks<Cursor>,SendMessageToFriend.updateListView, View.OnClickListener {


	/**
	 * Shared by the send button and the location timer; onActivityResult builds its own instances
	 * instead.
	 */
	private CheckInternetConnection checkInternetConnection;
	Toolbar toolbarChat;
	MessageAdapter adapter;
	String fromName="";
	/**
	 * to holds the friend's id and from the user's id; both are reread from preferences on each
	 * onResume and key every inserted row and every query.
	 */
	String to="";
	String from="";
	String comingFrom = "";
	MyDatabase myDatabase;
	private TextView txt_ToolBar_TITLE;
	private AppSharedPreferences sharedPreferences ;

	private ImageButton btn_Attachment ;
	private ImageButton btn_Msg_Send ;

	/**
	 * Request codes 100 to 103 tell onActivityResult which launched activity is returning, so they
	 * must stay distinct.
	 */
	protected static final int RC_GPS_SETTING = 103;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * Base64 text of the most recent captured or picked image, overwritten by each result.
	 */
	private String encodedImage;
	ListView _msgList;
	private MyLocationSearch locationSearch;
	SimpleCursorAdapter adapter1;
	Timer timer;
	/**
	 * Both start at 0 and are set only by the location callback in getUserLocation; getLocation's
	 * timer reads 0 and 0 as no fix yet.
	 */
	double refreshLat,refreshLng ;
	Logger logger;
	/**
	 * Points at the MediaStore row made in captureCameraImage; it is saved and restored with the
	 * instance state so it is still there when the camera returns.
	 */
	private Uri fileUri; // file url to store image/video
	public static final int MEDIA_TYPE_IMAGE = 1;
	private RelativeLayout relative_Attachment;
	private RelativeLayout layout_Camera;
	private RelativeLayout layout_Gallery;
	private RelativeLayout layout_Audio;
	private RelativeLayout layout_Location;
	private ImageButton button_Camera;
	private ImageButton button_Gallery;
	private ImageButton button_Audio;
	private ImageButton button_Location;
	private static final int ACTIVITY_RECORD_SOUND = 101;

	private static final int Gallery_IMAGE_REQUEST_CODE = 102;
	/**
	 * Used both as the folder name under the public Pictures directory and as the log tag in
	 * getOutputMediaFile.
	 */
	private String IMAGE_DIRECTORY_NAME = "ZenriRel";
	EditText etxt_MsgBox ;
	/**
	 * Keeps getLocation from scheduling a second timer; it turns true on the first tick and false
	 * when the timer is cancelled.
	 */
	boolean isTimerRunning = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkInternetConnection = new CheckInternetConnection(this);
		myDatabase = MyDatabase.getInstance(this);
		sharedPreferences = AppSharedPreferences.getInstance();
		setContentView(R.layout.chatroom);
		getUserLocation();

		initView();
	}

	/**
	 * Must run after setContentView, since every lookup here goes through findViewById on the
	 * inflated chatroom layout.
	 */
	private void initView(){
		/**
		 *
		 * Initialize of the TOOLBAR
		**/
		toolbarChat = (Toolbar)findViewById(R.id.toolbar_Chat);
		txt_ToolBar_TITLE = (TextView) toolbarChat.findViewById(R.id.txt_TOOLBAR_TITLE);
		btn_Attachment = (ImageButton)toolbarChat.findViewById(R.id.btn_ToolBar_AttachMent);

		/**
		 * Initialize of the Attachment Layout
		 */
		relative_Attachment = (RelativeLayout)findViewById(R.id.relative_Attachment);

		layout_Camera = (RelativeLayout)findViewById(R.id.layout_Camera);
		layout_Gallery = (RelativeLayout)findViewById(R.id.layout_Gallery);
		layout_Audio = (RelativeLayout)findViewById(R.id.layout_Audio);
		layout_Location = (RelativeLayout)findViewById(R.id.layout_Location);

		button_Location = (ImageButton)findViewById(R.id.button_Location);
		button_Audio = (ImageButton)findViewById(R.id.button_Audio);
		button_Gallery = (ImageButton)findViewById(R.id.button_Gallery);
		button_Camera = (ImageButton)findViewById(R.id.button_Camera);

		// Each attachment has a layout and a button inside it, and onClick treats both ids of a
		// pair the same way.
		layout_Camera.setOnClickListener(this);
		layout_Gallery.setOnClickListener(this);
		layout_Audio.setOnClickListener(this);
		layout_Location.setOnClickListener(this);

		button_Location.setOnClickListener(this);
		button_Audio.setOnClickListener(this);
		button_Gallery.setOnClickListener(this);
		button_Camera.setOnClickListener(this);


		/**
		 *
		 * Initialize of the MessageBox & SendButton
		 **/
		toolbarChat.setTitleTextColor(Color.WHITE);

		etxt_MsgBox = (EditText) findViewById(R.id.etxt_MsgBox);
		btn_Msg_Send = (ImageButton) findViewById(R.id.btn_Msg_Send);
		_msgList = (ListView)findViewById(R.id.list_Chat_Messages);

		etxt_MsgBox.setOnClickListener(this);

		// While the attachment panel is open, the navigation icon only closes it; a second press
		// leaves the screen.
		toolbarChat.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(relative_Attachment.isShown()){
					relative_Attachment.setVisibility(View.GONE);
				}else{
					onBackPressed();
				}
			}
		});

		// Offline, only a toast appears and the typed text stays in the box; empty text is ignored
		// and nothing is stored.
		btn_Msg_Send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInternetConnection.isConnectingToInternet())
				{
					String msg = etxt_MsgBox.getText().toString();
					if (msg != null && msg.length() > 0)
					{
						String time = getDate();
						ContentValues values = new ContentValues();
						// jid and sec_User both get the friend's id and name and message_from get
						// the user's id, so the row matches the name/sec_User query in setMessage
						// and onCreateLoader and, in bindView, is drawn on the right as the user's
						// own.
						values.put("jid", to);
						values.put("name", from);
						values.put("sec_User", to);
						values.put("message", msg);
						values.put("message_from", from);
						values.put("time", "" + time);
						values.put("msg_type","text");
						Uri uri = getContentResolver().insert(HujjMSgProvider.CONTENT_URI, values);
						// parseId reads the last path segment of the returned URI as the new row
						// id, which SendMessageToFriend receives along with the text.
						int rowId = (int)ContentUris.parseId(uri);
						Log.d("", "**********" + rowId);

						SendMessageToFriend sendMessageToFriend =
								new SendMessageToFriend(ChatRoom.this,ChatRoom.this,
										ChatRoom.this,to,from, rowId, msg,"text",friendsName,time);
						// THREAD_POOL_EXECUTOR lets several sends run in parallel rather than one
						// after another on AsyncTask's default serial executor.
						sendMessageToFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						// The box is cleared only once a send has been started.
						etxt_MsgBox.setText("");
					}
				}else
				{
					Toast.makeText(ChatRoom.this,getResources().getString(R.string.txt_NO_Internet),Toast.LENGTH_SHORT).show();
				}

			}
		});



		btn_Attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(relative_Attachment.isShown()){
					relative_Attachment.setVisibility(View.GONE);
				}else{
					relative_Attachment.setVisibility(View.VISIBLE);
				}
				hideKeyboard();
			}
		});

		// Opens image, audio or location messages when tapped
		_msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {


				// Reads the adapter's current cursor, which after onLoadFinished is the loader's;
				// rows of type text match no branch and nothing opens.
				final Cursor cursor = ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
				cursor.moveToPosition(position);
				String value = cursor.getString(cursor.getColumnIndex("message"));
				String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));

				if (msgType != null && msgType.length() > 0)
				{
					if (msgType.equals("image"))
					{
						Intent intentImage = new Intent(ChatRoom.this, ShowImage.class);
						intentImage.putExtra("IMAGE_PATH", value);
						startActivity(intentImage);

					}
					else if (msgType.equals("audio"))
					{

						Uri uri = Uri.parse(value);

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						intent.setDataAndType(uri, "audio/*");
						startActivity(intent);
					}
					else if (msgType.equals("location"))
					{

						// Location messages hold the maps URL built in getLocation, opened by
						// whatever app handles ACTION_VIEW for it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( value ));
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		Intent intent = getIntent();

		if (intent != null)
		{
			String comingFrom = intent.getStringExtra("coming_from_module");
			if (comingFrom != null && comingFrom.length() > 0)
			{
				String FriendsId = intent.getStringExtra("FRIENDS_ID");
				String FriendsNo = intent.getStringExtra("FRIENDS_NUMBER");
				if (FriendsId != null && FriendsId.length() > 0) {
					sharedPreferences.saveFriendsId(ChatRoom.this, FriendsId);
				}
				if (FriendsId != null && FriendsId.length() > 0) {
				sharedPreferences.saveFriendsMobileNumber(ChatRoom.this,FriendsNo);
			}

		}
		}
		// Read back after saving, so these match the ids that onCreateLoader reads from
		// preferences.
		to= sharedPreferences.getFriendsId(ChatRoom.this);
		from = sharedPreferences.getUserID(ChatRoom.this);

		getFriendsName();
		setMessage();
		hideKeyboard();
		super.onResume();
	}


	/**
	 * Projection for both queries; CursorAdapter needs the _id column. bindView is overridden, so
	 * SimpleCursorAdapter's own column-to-view mapping is not what draws the rows.
	 */
	String[] columns = {
			"_id",
			"jid",
			"name",
			"sec_User",
			"message",
			"message_from",
			"time",
			"msg_type",
			"msg_status"

	};

	int viewIds[] = {
			R.id.txt_Date,
			R.id.relative_TXT,
			R.id.txt_chat_Left,
			R.id.txt_chat_Left,
			R.id.relative_Image,
			R.id.relative_Image_LEFT,
			R.id.relative_Image_RGHT,
			R.id.img_chat_rght,
			R.id.img_chat_Left

	};

	/**
	 * Counts timer ticks without a fix; getLocation resets it to 0 on each call and the timer
	 * resets it when it gives up.
	 */
	int count;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String where = "name=? And sec_User=?";
		String[] whereArgs = {
				String.valueOf(sharedPreferences.getUserID(ChatRoom.this)),
				String.valueOf(sharedPreferences.getFriendsId(ChatRoom.this))
		};


		return new android.content.CursorLoader(ChatRoom.this, HujjMSgProvider.CONTENT_URI, columns, where, whereArgs, null);
	}



	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor swapped out is setMessage's own query, or one the loader closes anyway
		Cursor old = adapter.swapCursor(data);
		if (old != null)
			old.close();
		// The sort order is null, so the provider's default order decides which row is last; the
		// list jumps to it.
		if (data != null)
			_msgList.setSelection(data.getCount() - 1);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader owns the cursor it delivered, so it is only detached here, not closed.
		adapter.swapCursor(null);
	}

	/**
	 * Every row inflates the same layout, holding text, image and audio groups; bindView shows one
	 * group and hides the others.
	 */
	class MessageAdapter extends SimpleCursorAdapter{

		private LayoutInflater inflater;
		private int layout;
		private Cursor c;
		private Context mContext;
		private ImageLoader imageLoader;
		private Context appContext;
		private DeviceInfo deviceInfo;

		public MessageAdapter( Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super( context, layout, c, from, to, flags );
			this.layout = layout;
			mContext= context;
			inflater = LayoutInflater.from( context );
			this.c = c;
			// Volley's shared ImageLoader fetches and caches the pictures shown in the
			// NetworkImageViews.
			imageLoader = VolleySingleton.getInstance(ChatRoom.this).getImageLoader();
			deviceInfo = new DeviceInfo(mContext);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without a parent, so the row's root layout parameters are not applied from
			// the list.
			return inflater.inflate(layout, null);
		}

		@Override
		public void bindView(View view, Context mcontext, Cursor cursor) {

			TextView dateTime = (TextView)view.findViewById(R.id.txt_Date);
			TextView txtRight = (TextView)view.findViewById(R.id.txt_chat_Rght);
			TextView txtLeft = (TextView)view.findViewById(R.id.txt_chat_Left);
			TextView txt_chat_Status = (TextView)view.findViewById(R.id.txt_chat_Status);
			RelativeLayout relative_text= (RelativeLayout) view.findViewById(R.id.relative_TXT);
			RelativeLayout relative_Image= (RelativeLayout) view.findViewById(R.id.relative_Image);
			RelativeLayout relative_Image_Left= (RelativeLayout) view.findViewById(R.id.relative_Image_LEFT);
			RelativeLayout relative_Image_Rght= (RelativeLayout) view.findViewById(R.id.relative_Image_RGHT);

			NetworkImageView img_ME = (NetworkImageView)view.findViewById(R.id.img_chat_rght);
			NetworkImageView img_FROM = (NetworkImageView)view.findViewById(R.id.img_chat_Left);
			RelativeLayout relative_Audio= (RelativeLayout) view.findViewById(R.id.relative_Audio);
			RelativeLayout relative_Audio_Left= (RelativeLayout) view.findViewById(R.id.relative_Audio_LEFT);
			RelativeLayout relative_Audio_Rght= (RelativeLayout) view.findViewById(R.id.relative_Audio_RGHT);
			ImageView img_ME_Audio = (ImageView)view.findViewById(R.id.img_Audio_rght);
			ImageView img_FROM_Audio = (ImageView)view.findViewById(R.id.img_Audio_Left);


			// message_from may carry a suffix after a slash; only the part before the first slash
			// is compared, so "123/abc" becomes "123" and a value without a slash is used whole.
			String msgFrom = cursor.getString(cursor.getColumnIndex("message_from"));
			int indexOfSlash ;
			String msgUser = msgFrom ;
			indexOfSlash= msgFrom.indexOf("/");
			if(indexOfSlash > -1)
			{
				msgUser= msgFrom.substring(0,indexOfSlash);
			}

			String msgStatus = cursor.getString(cursor.getColumnIndex("msg_status"));
			String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));


			dateTime.setText("" + cursor.getString(cursor.getColumnIndex("time")));
			// A recycled row may carry the failure label of an own message
			txt_chat_Status.setVisibility(View.GONE);
			// Rows sent by the friend use the left views and all others, including the user's own,
			// the right views; any msg_type other than image, audio or location falls to the text
			// branch.
			if(msgUser.equals(to))
			{
				if (msgType.equals("image"))
				{
					relative_Image.setVisibility(View.VISIBLE);
					relative_text.setVisibility(View.GONE);
					relative_Audio.setVisibility(View.GONE);
					relative_Image_Left.setVisibility(View.VISIBLE);
					relative_Image_Rght.setVisibility(View.GONE);

					img_FROM.setTag(cursor.getString(cursor.getColumnIndex("message")));
					// The picture box is half the screen wide and 100 pixels taller than wide, so
					// a 1080-pixel screen gives 540 by 640.
					int width = deviceInfo.getScreenWidth()/2;

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width+100);
					img_FROM.setLayoutParams(layoutParams);
					img_FROM.setImageUrl(cursor.getString(cursor.getColumnIndex("message")), imageLoader);
					img_FROM.setDefaultImageResId(R.drawable.image_default);
				}
				else if (msgType.equals("audio"))
				{
					relative_Audio.setVisibility(View.VISIBLE);
					relative_Image.setVisibility(View.GONE);
					relative_text.setVisibility(View.GONE);
					relative_Audio_Left.setVisibility(View.VISIBLE);
					relative_Audio_Rght.setVisibility(View.GONE);
					// Audio and location messages share the audio row group and differ only by
					// icon.
					img_FROM_Audio.setImageDrawable(getResources().getDrawable(R.drawable.record_icon_png));

				}
				else if (msgType.equals("location"))
				{
					relative_Audio.setVisibility(View.VISIBLE);
					relative_Image.setVisibility(View.GONE);
					relative_text.setVisibility(View.GONE);
					relative_Audio_Left.setVisibility(View.VISIBLE);
					relative_Audio_Rght.setVisibility(View.GONE);
					img_FROM_Audio.setImageDrawable(getResources().getDrawable(R.drawable.user_location));

				}
				else
				{
					relative_text.setVisibility(View.VISIBLE);
					relative_Audio.setVisibility(View.GONE);
					relative_Image.setVisibility(View.GONE);
					txtRight.setVisibility(View.GONE);
					txtLeft.setVisibility(View.VISIBLE);
					txtLeft.setText(cursor.getString(cursor.getColumnIndex("message")));
				}
			}
			else
			{
				if (msgType.equals("image"))
				{
					relative_Image.setVisibility(View.VISIBLE);
					relative_text.setVisibility(View.GONE);
					relative_Audio.setVisibility(View.GONE);
					relative_Image_Left.setVisibility(View.GONE);
					relative_Image_Rght.setVisibility(View.VISIBLE);

					img_ME.setTag(cursor.getString(cursor.getColumnIndex("message")));
					int width = deviceInfo.getScreenWidth()/2;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width+100);
					img_ME.setLayoutParams(layoutParams);

					img_ME.setImageUrl(cursor.getString(cursor.getColumnIndex("message")), imageLoader);
					img_ME.setDefaultImageResId(R.drawable.image_default);
				}
				else if (msgType.equals("audio"))
				{
					relative_Audio.setVisibility(View.VISIBLE);
					relative_Image.setVisibility(View.GONE);
					relative_text.setVisibility(View.GONE);
					relative_Audio_Left.setVisibility(View.GONE);
					relative_Audio_Rght.setVisibility(View.VISIBLE);
					img_ME_Audio.setImageDrawable(getResources().getDrawable(R.drawable.record_icon_png));

				}
				else if (msgType.equals("location"))
				{
					relative_Audio.setVisibility(View.VISIBLE);
					relative_Image.setVisibility(View.GONE);
					relative_text.setVisibility(View.GONE);
					relative_Audio_Left.setVisibility(View.GONE);
					relative_Audio_Rght.setVisibility(View.VISIBLE);
					img_ME_Audio.setImageDrawable(getResources().getDrawable(R.drawable.user_location));

				}
				else
				{
					relative_text.setVisibility(View.VISIBLE);
					relative_Image.setVisibility(View.GONE);
					relative_Audio.setVisibility(View.GONE);
					txtRight.setVisibility(View.VISIBLE);
					txtLeft.setVisibility(View.GONE);
					txtRight.setText(cursor.getString(cursor.getColumnIndex("message")));
				}


				// Only the user's own messages can show the failure label, and only when
				// msg_status equals the fail value in Constants.
				if(msgStatus!= null && msgStatus.equals(Constants.STRING_MESSAGE_STATUS_FAIL))
				{
					txt_chat_Status.setVisibility(View.VISIBLE);
					txt_chat_Status.setText(getResources().getString(R.string.txt_sent_failed));
				}
				else
				{
					txt_chat_Status.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same slash rule as bindView: "abc/x" gives "abc", and a value without a slash comes back
	 * unchanged.
	 */
	private String getUserName(String user)
	{
		int indexOfSlash ;
		String msgsender = user ;
		indexOfSlash= user.indexOf("/");
		if(indexOfSlash > -1)
		{
			msgsender= user.substring(0,indexOfSlash);
		}

		return msgsender;
	}

	/**
	 * Here we store the file url as it will be null after returning from camera
	 * app
	 */
	/**
	 * Saving file uri to bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save file url in bundle as it will be null on screen orientation
		// changes
		outState.putParcelable("file_uri", fileUri);
	}

	/**
	 * Restoring image file uri from bundle
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// successfully captured the image
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder keeps every eighth pixel in each direction, so a 4000 by 3000 photo
				// decodes to 500 by 375, which keeps memory and the encoded text small.
				options.inSampleSize = 8;
				// The camera wrote into the MediaStore row behind fileUri, so its file path is
				// read back from that row's DATA column.
				Bitmap bitmap = BitmapFactory.decodeFile(convertMediaUriToPath(fileUri), options);

				ByteArrayOutputStream baos = new ByteArrayOutputStream(2056);
				// PNG is lossless and ignores the quality value; 2056 is only the buffer's
				// starting size, which grows as needed.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				// Base64 makes the text about a third larger than the bytes, and the DEFAULT flag
				// breaks it into lines.
				encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

				CheckInternetConnection checkInternetConnection = new CheckInternetConnection(ChatRoom.this);
				if (checkInternetConnection.isConnectingToInternet())
				{
					new SendImage(ChatRoom.this,sharedPreferences.getFriendsId(ChatRoom.this),from,encodedImage,
							getDate(),this,"camera",friendsName).execute();

				}
				else
				{
					Toast.makeText(ChatRoom.this,getResources().getString(R.string.txt_NO_Internet),Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(getApplicationContext(),"User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == ACTIVITY_RECORD_SOUND) {
			if (resultCode == RESULT_OK) {


				Uri audio=data.getData();
				String selectedAudioPath = convertMediaUriToPath(audio);

				File file = new File(selectedAudioPath);

				// getByte returns null only when the file cannot be opened; a read error partway
				// returns the bytes read so far.
				byte[] b =getByte(file);
				if (b == null) {
					Toast.makeText(getApplicationContext(),"Sorry! Failed to Audio recording", Toast.LENGTH_SHORT).show();
					return;
				}

				String encoded = Base64.encodeToString(b, Base64.DEFAULT);

				CheckInternetConnection checkInternetConnection = new CheckInternetConnection(ChatRoom.this);
				if (checkInternetConnection.isConnectingToInternet())
				{
					new SendAudio(ChatRoom.this,sharedPreferences.getFriendsId(ChatRoom.this),from,encoded,
							getDate(),this,friendsName).execute();

				}
				else
				{
					Toast.makeText(ChatRoom.this,getResources().getString(R.string.txt_NO_Internet),Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled audio recording
				Toast.makeText(getApplicationContext(),"User cancelled Audio recording", Toast.LENGTH_SHORT).show();
			} else {
				// failed to record audio
				Toast.makeText(getApplicationContext(),"Sorry! Failed to Audio recording", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == Gallery_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK)
			{
				Uri image=data.getData();
				// A failure anywhere in path lookup, reading or encoding falls into the catch and
				// ends with the toast.
				try
				{
					String selectedImagePath = convertMediaUriToPath(image);

					File file = new File(selectedImagePath);

					byte[] b =getByte(file);

					encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

					new SendImage(ChatRoom.this, sharedPreferences.getFriendsId(ChatRoom.this), from, encodedImage,
							getDate(), this,"Gallery",friendsName).execute();
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry! Failed to pick image", Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled image picking
				Toast.makeText(getApplicationContext(),"User cancelled image", Toast.LENGTH_SHORT).show();
			} else {
				// failed to pick image
				Toast.makeText(getApplicationContext(),"Sorry! Failed to pick image", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode==RC_GPS_SETTING)
		{
			// The result code is not checked; returning from location settings reruns
			// getUserLocation, which shows the dialog again if location is still unavailable.
			getUserLocation();
		}
	}

	/**
	 * Takes the DATA column of the first row the URI resolves to, so the URI must resolve to at
	 * least one row.
	 */
	protected String convertMediaUriToPath(Uri uri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();

		return path;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks until read returns -1. Returns null when the
	 * file can't be opened.
	 */
	public byte[] getByte(File aFile) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		InputStream is = null;

		try {
			is = new FileInputStream(aFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		byte[] temp = new byte[1024];

		int read;

		// The try-with-resources closes the stream whether the loop ends normally or by an
		// IOException.
		try (InputStream stream = is) {
			// Each read returns between 0 and 1024 bytes, and only those bytes are copied; -1
			// marks the end of the file.
			while ((read = stream.read(temp)) >= 0) {
				buffer.write(temp, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toByteArray();
	}

	/**
	 * Formats the current local time as a four-digit year, two-digit month and day, and 24-hour
	 * time, all separated by slashes, spaces and colons; stored as the message time and sent to
	 * the servers.
	 */
	public String getDate() {

		Calendar c = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");

		return df.format(c.getTime());
	}

	@Override
	public void updateListContent(String msg)
	{
		btn_Msg_Send.setEnabled(true);
	}


	/**
	 * Capturing Camera Image will lauch camera app requrest image capture
	 */
	private void captureCameraImage() {

		relative_Attachment.setVisibility(View.GONE);
		fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Sets the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


		// start the image capture Intent
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

	}

	/**
	 * returning image
	 */
	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image
	 */
	private File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = getDate();
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.etxt_MsgBox:
				if(relative_Attachment.isShown()){
					relative_Attachment.setVisibility(View.GONE);
				}
				break;
			case R.id.layout_Camera:
				captureCameraImage();
				getUserLocation();
				break;
			case R.id.button_Camera:
				captureCameraImage();
				getUserLocation();
				break;
			case R.id.layout_Gallery:
				relative_Attachment.setVisibility(View.GONE);
				Intent intentGallery = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentGallery, Gallery_IMAGE_REQUEST_CODE);
				break;
			case R.id.button_Gallery:
				relative_Attachment.setVisibility(View.GONE);
				Intent intentGallery1 = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentGallery1, Gallery_IMAGE_REQUEST_CODE);
				break;
			case R.id.layout_Audio:
				getUserLocation();
				relative_Attachment.setVisibility(View.GONE);
				try{
					Intent intentAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					intentAudio.putExtra(MediaStore.EXTRA_DURATION_LIMIT,60);
					startActivityForResult(intentAudio, ACTIVITY_RECORD_SOUND);
				}catch (Exception e)
				{
					Toast.makeText(this,getResources().getString(R.string.txt_no_provider_available_for_recording_sound_),Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.button_Audio:
				getUserLocation();
				relative_Attachment.setVisibility(View.GONE);
				try {
					Intent intentAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					intentAudio.putExtra(MediaStore.EXTRA_DURATION_LIMIT,60);
					startActivityForResult(intentAudio, ACTIVITY_RECORD_SOUND);
				}catch (Exception e)
				{
					Toast.makeText(this,getResources().getString(R.string.txt_no_provider_available_for_recording_sound_),Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_Location:

				relative_Attachment.setVisibility(View.GONE);
				getLocation();
				break;
			case R.id.button_Location:
				relative_Attachment.setVisibility(View.GONE);
				getLocation();
				break;

			default:
				break;
		}
	}

	/**
	 * Each call makes a new MyLocationSearch; its callback stores the fix in refreshLat and
	 * refreshLng and in preferences, and a false return opens dialogNoProvider.
	 */
	private void getUserLocation()
	{
		// Getting location
		locationSearch = new MyLocationSearch();
		boolean isLocationAvailable = locationSearch.getCurrentLocation(this,
				new MyLocationSearch.LocationResult() {
					@Override
					public void gotLocatonSearch(Location location) {
						refreshLat = location.getLatitude();
						refreshLng = location.getLongitude();
							sharedPreferences.saveLat(ChatRoom.this,String.valueOf(refreshLat));
							sharedPreferences.saveLON(ChatRoom.this,String.valueOf(refreshLng));
					}
				}, 1000);
		// Asking user if GPS is disabled
		if (!isLocationAvailable) {
			dialogNoProvider();
		}

	}


	/**
	 * The dialog can't be dismissed by tapping outside it: Settings comes back through
	 * RC_GPS_SETTING, and Cancel closes the chat.
	 */
	private void dialogNoProvider(){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.your_location_services_seems_to_be_disabled_do_you_want_to_enable_it_)
				.setCancelable(false)
				.setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(callGPSSettingIntent,RC_GPS_SETTING);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		android.app.AlertDialog alert = builder.create();
		try{
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}





	/**
	 * The timer starts at once with a 1000 ms period. With no fix, ticks at 0 to 19 seconds raise
	 * count to 20 and the tick at 20 seconds gives up, so a fix has about 20 seconds to arrive.
	 */
	private void getLocation() {

		getUserLocation();

		count=0;

		if(!isTimerRunning)
		{
			// Polls once a second, up to 20 times, for a location fix before sending it
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					isTimerRunning = true;
					if(count<20)
					{
						// Any latitude and longitude but 0 and 0, the initial values, count as a
						// fix; west and south of 0 they are negative.
						if(refreshLat != 0 || refreshLng != 0)
						{
							if (checkInternetConnection.isConnectingToInternet())
							{

								// Builds the maps URL from the two doubles; the item click handler
								// later opens this text.
								String gpsCoordinates = "http://maps.google.com/maps?q="+ refreshLat + ","+ refreshLng +"&iwloc=A";

								String time = getDate();
								ContentValues values = new ContentValues();
								values.put("jid", to);
								values.put("name", from);
								values.put("sec_User", to);
								values.put("message", gpsCoordinates);
								values.put("message_from", from);
								values.put("time", "" + time);
								values.put("msg_type","location");
								Uri uri = getContentResolver().insert(HujjMSgProvider.CONTENT_URI, values);
								int rowId = (int)ContentUris.parseId(uri);
								Log.d("", "**********" + rowId);


								SendMessageToFriend sendMessageToFriend =
										new SendMessageToFriend(ChatRoom.this,ChatRoom.this,
												ChatRoom.this,sharedPreferences.getFriendsId(ChatRoom.this),from, rowId,
												gpsCoordinates,"location",friendsName,time);
								sendMessageToFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


							}
							else
							{
								// A toast needs the main thread, not the timer's
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChatRoom.this,getResources().getString(R.string.txt_check_your_interner_connection),Toast.LENGTH_SHORT).show();
									}
								});
							}

							// One location message at most per call: the timer stops after the
							// first fix, whether it was sent or only toasted.
							timer.cancel();
							isTimerRunning = false;

						}
						else
						{
							count++;
						}
					}
					else
					{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ChatRoom.this,getResources().getString(R.string.txt_unable_to_get_location),Toast.LENGTH_SHORT).show();
							}
						});
						// Giving up also stops GPS updates; after a successful fix they are left
						// running until onDestroy.
						if (locationSearch != null)
							locationSearch.removeGPSUpdates();

						timer.cancel();
						isTimerRunning = false;
						count=0;
					}
				}
			}, 0, 1000);
		}


	}

	@Override
	protected void onDestroy() {
		if (locationSearch != null)
			locationSearch.removeGPSUpdates();
		if (isTimerRunning)
			timer.cancel();
		super.onDestroy();
	}
	/**
	 * A synchronous query fills the list at once; when the loader delivers, onLoadFinished swaps
	 * its cursor in and closes this one.
	 */
	private void setMessage() {
		String where = "name=? And sec_User=?";
		String[] whereArgs = { String.valueOf(from), String.valueOf(to) };
		Cursor cur = getContentResolver().query(HujjMSgProvider.CONTENT_URI, columns, where, whereArgs, null);
		// Id 0 replaces the loader of an earlier resume, whose query may name another friend,
		// instead of adding a second one.
		getLoaderManager().restartLoader( 0, null, this );
		// to is null, so rows are drawn only by MessageAdapter.bindView.
		adapter = new MessageAdapter(this, R.layout.activity_msg_list_row,cur, columns, null, 0);
		_msgList.setAdapter(adapter);
		if (_msgList != null)
			_msgList.setSelection(_msgList.getCount() - 1);
	}


	/**
	 * Hides the keyboard only when some view has focus, since the window token comes from that
	 * view.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * Passed with every send; it stays empty until a lookup runs and becomes null when the lookup
	 * returns null.
	 */
	private String friendsName = "";
	/**
	 * The part after the first "-" is looked up, so "966-500000000" searches "500000000". A value
	 * without "-" is looked up whole.
	 */
	private void getFriendsName() {
		String friendsNumber = sharedPreferences.getFriendsMobileNumber(this);
		String f_mobile = "";
		if (friendsNumber != null && friendsNumber.length() > 0) {
			// With several dashes only the second piece is used, so "1-2-3" looks up "2"; without
			// a stored number the title is left as it was, and without a match it shows the raw
			// number.
			f_mobile = friendsNumber.split("-")[friendsNumber.contains("-") ? 1 : 0];
		}
		if (f_mobile != null && f_mobile.length() > 0) {
			friendsName = myDatabase.getFriendsNameByNumber("contacts_live", f_mobile);
			if (friendsName != null && friendsName.length() > 0)
				txt_ToolBar_TITLE.setText("" + friendsName);
			else
				txt_ToolBar_TITLE.setText("" + friendsNumber);
		}
	}


	@Override
	public void onBackPressed() {
		if(relative_Attachment.isShown()){
			relative_Attachment.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

}
