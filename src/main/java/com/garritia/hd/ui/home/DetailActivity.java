/*
 * Shows one share fetched by id: the poster, the picture, the text, the praise avatars and a paged
 * comment list, with controls to praise, comment, reply, buy locked content, and follow,
 * blacklist, report or delete through a bottom menu. initContent reads the id from the intent and
 * calls requestDetail; detailCallback binds the share with bindShare and starts loadComments only
 * after the first success. The activity itself is the OnResponse for the action requests, and
 * onResponse switches on the request code (1 praise, 2 comment, 3 follow, 4 and 5 blacklist, 6
 * delete) to update the shared share object and its views. lastResult keeps the status of the last
 * detail or purchase reply, which decides whether tapping the picture opens it or shows a pay
 * prompt; cursor, nextCursor and loadingMore drive comment paging from the scroll view's touch
 * listener.
 */
package com.garritia.hd.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.base.UIHelper;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.Comment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient.OnResponse;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.personal.PurchaseCoinsActivity;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.Constants;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.UIUtils;
import com.garritia.hd.view.CommentView;
import com.garritia.hd.view.CommentView.OnCommentContentClickListener;
import com.garritia.hd.view.LoadPageView;
import com.garritia.hd.view.LoadPageView.onPageClickListener;
import me.drakeet.materialdialog.MaterialDialog;
import com.garritia.hd.view.QJDialog;
import com.garritia.hd.view.emoj.EmojiconEditText;
import com.garritia.hd.view.emoj.EmojiconGridFragment.OnEmojiconClickedListener;
import com.garritia.hd.view.emoj.EmojiconsFragment;
import com.garritia.hd.view.emoj.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.garritia.hd.view.emoj.emoji.Emojicon;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements
		OnResponse, OnCommentContentClickListener,
		OnEmojiconClickedListener,
		OnEmojiconBackspaceClickedListener {

	private ImageView avatarView;
	private TextView nameView;
	private TextView sexView;
	private TextView placeView;
	private TextView timeView;
	private TextView contentView;
	private TextView viewCountText;
	private Button praiseView;

	ImageView picView;
	EmojiconEditText commentEdit;
	private CheckBox emojiToggle;
	private Button sendButton;
	private Button commentFocusButton;
	private Button praiseCountButton;

	private LinearLayout praiseLayout;
	private LinearLayout praiseContainer;
	LinearLayout commentLayout;
	LinearLayout loadMoreLayout;

	ScrollView scrollView;

	Share share;

	View loadingView;

	/**
	 * Start cursor of the latest comment page request; 0 is the first page, and commentsCallback
	 * clears the old comment views only in that case.
	 */
	long cursor;
	/**
	 * Taken from the server time of each successful comment reply and used as the next page's
	 * start cursor; scroll paging stops once it is 0.
	 */
	long nextCursor = -1;
	int pageSize = 10;
	/**
	 * Sent with every new comment: bindShare sets it to the poster, a touch on the edit box resets
	 * it to -1, and onUserClick sets it to the chosen user.
	 */
	long replyUserId = -1;
	/**
	 * 0 for a plain comment, 1 after onUserClick picked a user to reply to; sent together with
	 * replyUserId.
	 */
	int replyType = 0;

	private long shareId;

	boolean isVip;

	FrameLayout emojiContainer;

	/**
	 * Makes the first comment page load only after the first successful detail reply, so later
	 * reloads from the refresh broadcast or a VIP purchase rebind the share without appending the
	 * page again.
	 */
	boolean firstLoad = true;

	LoadPageView loadPageView;

	private int screenWidth;

	/**
	 * Shared by the buy and send-comment flows and dismissed by their callbacks, by
	 * onActivityResult and by RefreshReceiver.
	 */
	Dialog progressDialog;

	private BroadcastReceiver refreshReceiver;

	/**
	 * Blocks further page requests while one is in flight; commentsCallback clears it on both
	 * success and error.
	 */
	boolean loadingMore;

	/**
	 * Holds the most recent material dialog, either a pay prompt or a delete-comment confirmation,
	 * so later callbacks can dismiss it.
	 */
	MaterialDialog dialog;
	/**
	 * Set on every detail reply and rewritten by buyCallback; a status of 0 lets the picture open
	 * full screen.
	 */
	Result lastResult;

	@Override
	protected String getTitleText() {
		return "详情";
	}

	@Override
	protected void initViews() {
		emojiContainer = (FrameLayout) findViewById(R.id.emojicons);
		avatarView = (ImageView) findViewById(R.id.imageView_avatar);
		nameView = (TextView) findViewById(R.id.textView_name);
		sexView = (TextView) findViewById(R.id.textView_sex);
		placeView = (TextView) findViewById(R.id.textView_place);
		timeView = (TextView) findViewById(R.id.textView_time);
		picView = (ImageView) findViewById(R.id.imageView_pic);
		contentView = (TextView) findViewById(R.id.textView_content);
		praiseView = (Button) findViewById(R.id.textView_like);
		viewCountText = (TextView) findViewById(R.id.textView_view);
		sendButton = (Button) findViewById(R.id.button_send);
		commentEdit = (EmojiconEditText) findViewById(R.id.edittext_comment);
		emojiToggle = (CheckBox) findViewById(R.id.toggle_emoji);
		commentFocusButton = (Button) findViewById(R.id.button_comment);
		loadingView = findViewById(R.id.layout_loading);
		praiseLayout = (LinearLayout) findViewById(R.id.layout_avatars);
		praiseCountButton = (Button) findViewById(R.id.button_avatars);
		commentLayout = (LinearLayout) findViewById(R.id.layout_comments);
		praiseContainer = (LinearLayout) findViewById(R.id.layout_avatar);
		loadPageView = (LoadPageView) findViewById(R.id.loadpageView);
		loadPageView.showLoading();
		loadMoreLayout = (LinearLayout) findViewById(R.id.layout_loadMore);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The picture's height is set to the screen width in pixels, so a 1080-pixel-wide screen
		// gives a 1080-pixel-tall picture area.
		screenWidth = UIUtils.getScreenSize(this)[0];
		LinearLayout.LayoutParams picLp = (LinearLayout.LayoutParams) picView
				.getLayoutParams();
		picLp.height = screenWidth;
		picView.setLayoutParams(picLp);
		showEmojiPanel(false);
		// Listens for the "refresh_member_info" broadcast to reload the detail; onDestroy
		// unregisters it.
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, new IntentFilter(
				"refresh_member_info"));

	}

	/**
	 * Read from the "page" extra; when false, bindShare leaves the place text empty.
	 */
	private boolean isLocal;

	@Override
	protected void initContent() {
		Intent intent = getIntent();
		// A missing id falls back to -1, which closes the activity at once.
		shareId = intent.getLongExtra("id", -1);
		isLocal = intent.getBooleanExtra("page", false);
		if (shareId != -1) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				loadPageView.showNoNetwork();
			} else {
				reload();
			}
		} else {
			finish();
		}
	}

	final void reload() {
		requestDetail();
	}

	final void requestDetail() {
		HttpRequest.getShare(1022, shareId, detailCallback);
	}

	/**
	 * On a failed result the server message is shown and the activity closes; on success the share
	 * is bound and, the first time only, comment page one is requested with cursor 0.
	 */
	private OnResponse detailCallback = new OnResponse() {

		@Override
		public void onResponse(int requestCode, Result result) {
			if (result.isSuccess()) {
				bindShare(result);
				if (firstLoad) {
					loadComments(cursor, pageSize);
					firstLoad = false;
				}
			} else {
				showToast(result.getExtra());
				finish();
			}
			lastResult = result;
		}

		@Override
		public void onError(int requestCode, int errorCode) {
			showToast("图片数据获取失败，请重试");
			loadPageView.showError();
		}
	};

	/**
	 * Turns a pay-related status into a prompt whose second button leads to the VIP screen
	 * (request 80), the coin screen (request 81) or a direct purchase; any other status or a null
	 * result shows nothing.
	 */
	private void showPayDialog(Result result) {
		if (result != null) {
			switch (result.getStatus()) {
			case 5011:
				dialog = DialogUtils.showMaterialDialog(this, null,
						result.getExtra(), "取消", "成为VIP",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										DetailActivity.this,
										PurchaseVipActivity.class),
										80);
							}
						});
				break;
			case 5012:
				dialog = DialogUtils.showMaterialDialog(this, null,
						result.getExtra(), "取消", "金币充值",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										DetailActivity.this,
										PurchaseCoinsActivity.class),
										81);
							}
						});
				break;
			case 5013:
				dialog = DialogUtils.showMaterialDialog(this, null,
						result.getExtra(), "取消", "购买", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Buys the share held in the field, the one currently displayed.
								buyShare(share.getId());
							}
						});
				break;
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog and sends the purchase; buyCallback handles the
	 * outcome.
	 */
	private void buyShare(long shareId) {
		progressDialog = DialogUtils.showMessageDialog(this, "正在购买...", false);
		HttpRequest.buyShare(shareId, buyCallback);
	}

	/**
	 * A successful result with status 0 means the share is now bought: the pay prompt closes,
	 * lastResult and the share lose their pay flag, and the picture is redrawn with needPay false.
	 * Any other status shows the matching pay prompt again and is saved in lastResult, so the next
	 * picture tap shows the same prompt.
	 */
	private OnResponse buyCallback = new OnResponse() {

		@Override
		public void onResponse(int requestCode, Result result) {
			if (result.isSuccess()) {
				DialogUtils.dismissDialog(progressDialog);
				DialogUtils.dismissMaterialDialog(dialog);
				if (result.getStatus() == 0) {
					lastResult.setStatus(0);
					share.setNeedPay(false);
					ImageWrapper.showTypedActivityImage(DetailActivity.this,
							picView, share.getPic(), share.getShareType(),
							share.isNeedPay());
					showQjDialog();
				} else {
					showPayDialog(result);
					lastResult.setStatus(result.getStatus());
				}
			} else {
				showToast(result.getExtra());
			}
			DialogUtils.dismissDialog(progressDialog);
		}

		@Override
		public void onError(int requestCode, int errorCode) {
			showToast("购买失败");
			DialogUtils.dismissDialog(progressDialog);
		}
	};

	/**
	 * The QJ dialog appears only while Configuration reports it as not yet displayed.
	 */
	final void showQjDialog() {
		if (!Configuration.isDisplayQJDialog()) {
			new QJDialog().show(getSupportFragmentManager(), "QJ");
		}
	}

	/**
	 * Parses the "share" string from the result data into a Share and fills every header view; any
	 * exception, including a missing key, shows the error page instead of the content.
	 */
	private void bindShare(Result result) {
		try {
			share = JsonUtils.getInstance().parseObject(
					result.getData().getString("share"),
					Share.class);
			final User user = share.getUser();
			isVip = user.isVip();
			// 初始化评论的回复ID
			replyUserId = user.getUserId();
			// Share type 1 is shown anonymously: a generic avatar and a fixed name, and the title
			// menu is hidden unless the poster is the current user.
			if (share.getShareType() == 1) {
				avatarView.setImageResource(R.drawable.v_avatar_common);
				// 姓名
				nameView.setText("匿名");
				// 菜单隐藏
				if (user.getUserId() != Configuration.getId())
					rightButton.setVisibility(View.GONE);
			} else {
				ImageWrapper.showImage(DetailActivity.this, avatarView,
						user.getAvatar());
				// 姓名
				nameView.setText(user.getName());
				// VIP
				if (isVip && share.getShareType() != 1) {
					nameView.setTextColor(Color.RED);
				}
			}

			// 地名
			placeView
					.setText(isLocal ? share.getPlace()
							: "");
			// 性别
			sexView.setText(user.getSex() == 0 ? "男" : "女");
			// 时间
			timeView.setText(AppUtils.formatTimeAgo(share.getCreateTime()));
			// 图片
			loadPic();
			// 文字
			contentView.setText(share.getText());
			// 赞
			praiseView.setText(share.isPraise() ? getString(R.string.praised)
					: getString(R.string.like));
			// 浏览数
			{
				viewCountText.setText(UIUtils.formatCount(this,
						share.getViewCount()));
			}
			// 赞数量
			praiseCountButton.setText("" + share.getPraiseCount());
			// With no praises the avatar row is hidden; updatePraise shows it again when a praise
			// is added.
			if (share.getPraiseCount() == 0) {
				praiseContainer.setVisibility(View.GONE);
			}
			// 赞头像列表
			praiseLayout.removeAllViews();
			// The avatar row is cleared first so that a reload does not add the avatars twice.
			for (User u : share.getPraises()) {
				praiseLayout.addView(createAvatarView(u));
			}
			loadPageView.showContent();
		} catch (Exception e) {
			e.printStackTrace();
			loadPageView.showError();
		}
	}

	/**
	 * Passes the share type and the pay flag so ImageWrapper can choose how to draw the picture
	 * for a locked or anonymous share.
	 */
	private void loadPic() {
		ImageWrapper.showTypedActivityImage(DetailActivity.this, picView,
				share.getPic(), share.getShareType(), share.isNeedPay());
	}

	private void showEmojiPanel(boolean show) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
	}

	private void loadComments(long startCursor, int pageSize) {
		HttpRequest.getComments(shareId, startCursor, pageSize, commentsCallback);
	}

	/**
	 * On success the server time becomes nextCursor and each returned comment is appended; an
	 * empty or missing list leaves the current views untouched. The load-more footer is hidden on
	 * any result but not on a network error.
	 */
	private OnResponse commentsCallback = new OnResponse() {

		@Override
		public void onResponse(int requestCode, Result result) {
			if (result.isSuccess()) {
				nextCursor = result.getServerTime();
				JSONObject data = result.getData();
				if (data != null) {
					try {
						String listJson = data
								.getString("list");
						ArrayList<Comment> comments = JsonUtils.getInstance()
								.parseArray(listJson, Comment.class);
						if (comments != null && comments.size() > 0) {
							if (cursor == 0) {
								commentLayout.removeAllViews();
							}
							Comment comment;
							for (int i = 0; i < comments.size(); i++) {
								comment = comments.get(i);
								addCommentView(comment);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadingView.setVisibility(View.GONE);
			} else {
				showToast(result.getExtra());
			}
			loadingMore = false;
			loadMoreLayout.setVisibility(View.GONE);
		}

		@Override
		public void onError(int requestCode, int errorCode) {
			loadingMore = false;
		}
	};

	/**
	 * Builds one comment row with a 10dp bottom margin, 5dp extra line spacing and 16sp text, and
	 * registers the activity so that taps reach onUserClick and onCommentClick.
	 */
	private void addCommentView(Comment comment) {
		CommentView commentView = new CommentView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int) UIUtils.dpToPx(getResources(), 10);
		commentView.setLineSpacing(UIUtils.dpToPx(getResources(), 5), 1f);
		commentView.setLayoutParams(lp);
		commentView.bindComment(comment, share);
		commentView.setLocation(1);
		commentView.setShareId(shareId);
		commentView.getPaint().setTextSize(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
						getResources().getDisplayMetrics()));
		commentView.setOnContentClickListener(this);
		commentLayout.addView(commentView);
	}

	@Override
	protected void initData() {
		// Anonymous shares cannot open the poster's profile; otherwise the User object is passed
		// to UserInfoActivity.
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (share.getShareType() == 1) {
					showToast("匿名发图无法查看详细信息");
				} else {
					Intent intent = new Intent(DetailActivity.this,
							UserInfoActivity.class);
					intent.putExtra("user", share.getUser());
					startActivity(intent);
				}
			}
		});
		picView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 0 from the last detail or purchase reply opens the picture full screen;
				// any other status shows the pay prompt for that status.
				if (lastResult.getStatus() == 0) {
					String url = share.getPic();
					// Type 1 always gets normSuffix, type 2 gets normGaosiSuffix only while
					// payment is still needed, and other types use the plain picture URL.
					switch (share.getShareType()) {
					case 1:
						url = share.getPic() + Constants.normSuffix;
						break;
					case 2:
						if (share.isNeedPay()) {
							url = share.getPic() + Constants.normGaosiSuffix;
						}
						break;
					}
					// The VIP flag passed is the logged-in user's, not the poster's.
					GestureImageActivity.start(DetailActivity.this, url, true,
							UserManager.getInstance().getUser().isVip());
				} else {
					showPayDialog(lastResult);
				}
			}
		});
		emojiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the toggle shows the emoji panel and hides the soft keyboard, so only
				// one input panel is visible.
				emojiContainer.setVisibility(isChecked ? View.VISIBLE
						: View.GONE);
				UIUtils.hideKeyboard(DetailActivity.this);
			}
		});
		// Touching the edit box switches back to a plain comment: reply state and hint are reset,
		// the emoji panel is hidden and the keyboard is shown. Returning true consumes the touch.
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentEdit.requestFocus();
				commentEdit.requestFocusFromTouch();
				replyType = 0;
				replyUserId = -1;
				commentEdit.setHint(getString(R.string.add_comment));
				emojiContainer.setVisibility(View.GONE);
				UIUtils.showKeyboardDelayed(DetailActivity.this, commentEdit);
				return true;
			}
		});
		// Tapping the error or retry page asks for the detail again.
		loadPageView.setPageClickListener(new onPageClickListener() {
			@Override
			public void onPageClick(View v) {
				requestDetail();
			}
		});
		// These four buttons are handled by the activity's own onClick.
		praiseView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		commentFocusButton.setOnClickListener(this);
		praiseCountButton.setOnClickListener(this);

		// On a move event, paging starts when the visible bottom (height plus scrollY) exactly
		// equals the content height: a view 800 tall scrolled by 1200 over 2000 of content
		// triggers it. Returning false lets the scroll view keep scrolling.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int subHeight = v.getHeight() + v.getScrollY();
					int maxHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if (subHeight == maxHeight) {
						// nextCursor 0 means there are no more pages, and loadingMore stops a
						// second request during the same drag.
						if (nextCursor != 0 && !loadingMore) {
							cursor = nextCursor;
							loadComments(cursor, pageSize);
							loadMoreLayout.setVisibility(View.VISIBLE);
							loadingMore = true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					emojiContainer.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own title views before the switch below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textView_like:
			togglePraise();
			break;
		case R.id.button_comment:
			commentEdit.requestLayout();
			commentEdit.requestFocusFromTouch();
			UIUtils.showKeyboard(this, commentEdit);
			break;
		case R.id.button_avatars:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_failed));
				return;
			}
			UIHelper.showPraiseUsers(this, shareId);
			break;
		case R.id.button_send:
			// The emoji panel is closed before sending, and text that is empty after trimming is
			// refused with a toast.
			if (emojiContainer.getVisibility() == View.VISIBLE) {
				emojiContainer.setVisibility(View.GONE);
			}
			String comment = commentEdit.getText().toString();
			if (comment != null && !TextUtils.isEmpty(comment.trim())) {
				sendComment();
			} else {
				showToast("评论内容为空");
			}
			break;
		}
	}

	/**
	 * Friendship 0 sends add-follow and any other value sends delete-follow; onResponse code 3
	 * stores the returned total as the new friendship value.
	 */
	final void toggleFollow() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}
		if (share.getUser().getFriendship() == 0) {
			HttpRequest.requestWithUid(3,
					"/api/friendship/add_follow", share.getUser().getUserId(),
					this);
		} else {
			HttpRequest.requestWithUid(3,
					"/api/friendship/del_follow", share.getUser().getUserId(),
					this);
		}
	}

	/**
	 * Praise is refused while the share still needs payment; the endpoint follows the current
	 * praise state, and onResponse code 1 flips the local state through updatePraise.
	 */
	private void togglePraise() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}
		if (share.isNeedPay()) {
			showToast("需要购买后才能点赞");
			return;
		} else {
			HttpRequest.requestWithShareId(1,
					share.isPraise() ? "/api/praise/cancel" : "/api/praise/add",
					shareId, this);
		}
	}

	/**
	 * Sends the trimmed text with the current reply type and target under request code 2;
	 * onResponse then clears the box and appends the comment returned by the server.
	 */
	private void sendComment() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}

		if (share.isNeedPay()) {
			showToast("需要购买后才能评论");
			return;
		}
		progressDialog = DialogUtils.showMessageDialog(this, "正在发送...", false);
		HttpRequest.addComment(2, shareId, commentEdit
				.getText().toString().trim(), replyType, replyUserId, this);
	}

	/**
	 * A successful delete (code 6) broadcasts "action_delete_share" with the share id and closes
	 * the activity.
	 */
	final void deleteShare() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}
		HttpRequest
				.deleteShare(6, share.getId(), this);
	}

	/**
	 * Reason 0 comes from the plain blacklist item and 1 to 4 from the report dialog; if the user
	 * is already blacklisted, the reason is ignored and removal is sent instead.
	 */
	private void toggleBlacklist(int reason) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}
		if (share.getUser().isBlack()) {
			HttpRequest.removeBlack(5, share.getUser()
					.getUserId(), this);
		} else {
			HttpRequest.addBlack(4, share.getUser()
					.getUserId(), reason, this);
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(commentEdit);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEdit, emojicon);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel and only leaves the activity when the panel is
		// already hidden.
		if (emojiContainer.getVisibility() == View.VISIBLE) {
			emojiContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 滑动到底部
	 */
	public void scrollToBottom(final ScrollView scrollView) {
		// 300毫秒后滑动到评论尾部
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delay lets a just-appended comment view be laid out before scrolling to the
				// bottom.
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 300);
	}

	@Override
	public void onResponse(int requestCode, Result result) {
		// A failed result only shows its message; any exception in the branches is caught, and
		// finally always closes the progress dialog.
		try {
			if (!result.isSuccess()) {
				showToast(result.getExtra());
				return;
			}
			switch (requestCode) {
			case 3:
				// The returned total becomes the friendship value that onRightClick reads: 0 means
				// not followed, 1 or 2 followed.
				share.getUser().setFriendship(result.getTotal());
				break;
			case 4:
				share.getUser().setBlack(true);
				showToast("拉黑成功");
				break;
			case 5:
				share.getUser().setBlack(false);
				showToast("解除成功");
				break;
			case 6:
				showToast(result.getExtra());
				sendBroadcast(new Intent("action_delete_share").putExtra(
						"shareID", share.getId()));
				finish();
				break;
			case 2:
				commentEdit.setText("");
				JSONObject object = result.getData();
				Comment comment = JsonUtils.getInstance().parseObject(
						object.getString("comment"), Comment.class);
				addCommentView(comment);
				scrollToBottom(scrollView);
				commentEdit.setHint(getString(R.string.add_comment));
				break;
			case 1:
				updatePraise(share);
				break;
			}
		} catch (Exception e) {
		} finally {
			DialogUtils.dismissDialog(progressDialog);
		}
	}

	/**
	 * Flips praise locally from the state held before the request. Unpraising removes the current
	 * user's avatar, found by its user-id tag, together with the same index in the praise list,
	 * and lowers the count by one. Praising puts the user's avatar first and raises the count by
	 * one.
	 */
	private void updatePraise(Share share) {
		int count = share.getPraiseCount();
		if (share.isPraise()) {
			praiseView.setText(getString(R.string.like));
			share.setIsPraise(false);
			// The loop runs up to the praise count or the number of avatar views, whichever is
			// smaller; each avatar view has a Long tag.
			for (int i = 0; i < count && i < praiseLayout.getChildCount(); i++) {
				ImageView avatarView = (ImageView) praiseLayout.getChildAt(i);
				long userId = (Long) avatarView.getTag(R.id.id_img_avatar);
				if (userId == Configuration.getId()) {
					praiseLayout.removeView(avatarView);
					share.getPraises().remove(i);
					share.setPraiseCount(share.getPraiseCount() - 1);
					praiseCountButton.setText("" + share.getPraiseCount());
					break;
				}
			}
			if (share.getPraiseCount() == 0) {
				praiseContainer.setVisibility(View.GONE);
			}
		} else {
			praiseView.setText(getString(R.string.praised));
			share.setIsPraise(true);
			User user = UserManager.getInstance().getUser();
			praiseLayout.addView(createAvatarView(user), 0);
			share.getPraises().add(0, user);
			share.setPraiseCount(share.getPraiseCount() + 1);
			praiseCountButton.setText("" + share.getPraiseCount());
			// When the count and the avatar row disagree, the row is rebuilt from the list: a
			// count of 25 with 10 avatars becomes 26 with 11, so all 11 listed users are redrawn.
			if (share.getPraiseCount() != praiseLayout.getChildCount()) {
				praiseLayout.removeAllViews();
				for (int i = 0; i < share.getPraises().size(); i++) {
					User u = share.getPraises().get(i);
					praiseLayout.addView(createAvatarView(u));
				}
			}
			if (share.getPraiseCount() > 0) {
				praiseContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a 28dp square, center-cropped avatar with a 6.5dp left margin, tagged with the user
	 * id that updatePraise searches for; tapping it opens the profile of anyone except the current
	 * user.
	 */
	private synchronized ImageView createAvatarView(final User u) {
		ImageView avatarView = new ImageView(DetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) UIUtils.dpToPx(getResources(), 28),
				(int) UIUtils.dpToPx(getResources(), 28));
		lp.setMargins((int) UIUtils.dpToPx(getResources(), 6.5f), 0, 0, 0);
		avatarView.setLayoutParams(lp);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarView.setTag(R.id.id_img_avatar, u.getUserId());
		ImageWrapper.showImage(DetailActivity.this, avatarView, u.getAvatar());
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(DetailActivity.this)) {
					showToast(getString(R.string.network_failed));
					return;
				}
				if (u.getUserId() != Configuration.getId()) {
					Intent intent = new Intent(DetailActivity.this,
							UserInfoActivity.class);
					intent.putExtra("user", u);
					startActivity(intent);
				}
			}
		});
		return avatarView;
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// Every failed action request closes the progress dialog and shows the same
		// server-unavailable message.
		DialogUtils.dismissDialog(progressDialog);
		// 命令失败，toast
		showToast(getString(R.string.misc_server_unavailable));
	}

	// 评论回调
	@Override
	public void onUserClick(User u) {
		// Puts the box into reply mode: the hint names the user, old text is cleared, and the next
		// send goes out with reply type 1 to that user id.
		commentEdit.requestFocus();
		commentEdit.requestFocusFromTouch();
		UIUtils.showKeyboard(DetailActivity.this, commentEdit);
		commentEdit.setHint(getString(R.string.reply) + "@" + u.getName());
		commentEdit.setText("");
		replyUserId = u.getUserId();
		replyType = 1;
	}

	/**
	 * After confirmation the row is removed from the list at once and removeComment is sent
	 * without a callback, so the view is gone whatever the server answers.
	 */
	@Override
	public void onCommentClick(final long commentId, final CommentView commentView) {
		dialog = DialogUtils.showMaterialDialog(DetailActivity.this, null, "确认删除评论?", "取消", "确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentLayout.removeView(commentView);
				DialogUtils.dismissMaterialDialog(dialog);
				HttpRequest.removeComment(commentId);
			}
		});
	}

	/**
	 * The poster sees only the delete item. Others see a follow item for friendship 0, 1 or 2,
	 * followed by either the unblock item or the blacklist and blacklist-and-report items. The
	 * chosen index maps as 0 to delete or follow, 1 to the blacklist toggle and 2 to the report
	 * dialog.
	 */
	@Override
	protected void onRightClick() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_failed));
			return;
		}
		final ArrayList<String> buttonItems = new ArrayList<String>();
		if (share != null) {
			if (share.getUser().getUserId() == Configuration.getId()) {
				buttonItems.add("删除");
			} else {
				switch (share.getUser().getFriendship()) {
				case 0:
					// 未关注
					buttonItems.add("关注");
					break;
				case 1:
				case 2:
					buttonItems.add("取消关注");
					break;
				}
				if (share.getUser().isBlack()) {
					buttonItems.add("解除拉黑");
				} else {
					buttonItems.add("拉黑");
					buttonItems.add("拉黑并举报");
				}
			}
			DialogUtils.showBottomMenuDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if ("删除".equals(buttonItems.get(0))) {
							deleteShare();
						} else {
							toggleFollow();
						}
						break;
					case 1:
						toggleBlacklist(0);
						break;
					case 2:
						showReportDialog();
						break;
					}
				}
			}, buttonItems);
		}
	}

	/**
	 * The position of the chosen item plus one becomes the blacklist reason, giving 1 to 4 for the
	 * four entries.
	 */
	final void showReportDialog() {
		final ArrayList<String> reportItems = new ArrayList<String>();
		reportItems.add("骚扰消息");
		reportItems.add("色情暴力");
		reportItems.add("资料不当");
		reportItems.add("垃圾广告");
		DialogUtils.showListDialog(DetailActivity.this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						toggleBlacklist(which + 1);
					}
				}, reportItems);
	}

	@Override
	protected int getRightVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected int getRightIconRes() {
		return R.drawable.icon_menu_more;
	}

	/**
	 * Only a successful return from the VIP screen (request 80) closes the dialogs and reloads the
	 * detail, so the new status is picked up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 80) {
			DialogUtils.dismissDialog(progressDialog);
			DialogUtils.dismissMaterialDialog(dialog);
			reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);
	}

	/**
	 * Closes any open dialogs and reloads the detail; comments are not requested again because
	 * firstLoad is already false.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DialogUtils.dismissDialog(progressDialog);
			DialogUtils.dismissMaterialDialog(dialog);
			reload();
		}
	}
}
