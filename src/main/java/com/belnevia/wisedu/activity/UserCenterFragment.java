package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.identity.OIdentityService;
import com.belnevia.scc.api.open.identity.OUser;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.setting.UserInfoEditActivity;
import com.belnevia.wisedu.activity.theme.MainSliderActivity_;
import com.belnevia.wisedu.entity.UploadEntity;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import cz.msebera.android.httpclient.Header;

import unnamed.AccountManager;
import unnamed.Gender;
import unnamed.ImageOptions;
import unnamed.PreferenceStore;
import unnamed.ExceptionHandler;
import unnamed.BadgeFormatter;
import unnamed.ToastUtils;
import unnamed.BaseHomeFragment;
import unnamed.ThemeSettings;
import unnamed.AvatarUrlBuilder;
import unnamed.Logger;
import unnamed.PhotoDialog;
import unnamed.Callback;
import unnamed.JsonMapper;
import unnamed.ImageLoader;
import unnamed.Region;

/**
 * User profile screen. It loads the current user, shows their fields, opens the editor for single
 * fields, uploads a new avatar, and shows an unread badge on the title bar.
 */
public class UserCenterFragment extends BaseHomeFragment {

    @Inject
    private AsyncHttpClient httpClient;

    @Inject
    private OIdentityService.AsyncIface identityService;

    @Inject
    ImageLoader imageLoader;

    private View rootView;

    private View titleLeftView;

    private PreferenceStore config;

    private RelativeLayout topLayout;

    // 基本信息
    private ImageView photoView;

    private TextView nicknameView;

    private Button nicknameEditButton;

    private TextView departmentView; // 学院

    private TextView schoolCodeView; // 学号

    private TextView nameView; // 姓名

    private TextView objectView; // 专业

    private TextView hometownView; // 家乡

    private TextView birthdayView; // 生日

    private TextView qqView; // qq

    private TextView emailView; // 邮件

    private TextView departmentHintView; // 学院、院系

    private TextView objectHintView; // 专业、职位

    private TextView sexView; // 性别

    private LinearLayout departmentRow; // 学院、院系

    private LinearLayout objectRow; // 专业、职位

    private LinearLayout hometownRow;

    private LinearLayout birthdayRow;

    private LinearLayout sexRow;

    private LinearLayout qqRow;

    private LinearLayout emailRow;

    private OUser user;

    private PhotoDialog photoDialog = null;

    private BadgeView badgeView;

    private Activity mActivity;

    private Bitmap wallpaperBitmap;
    private ImageView wallpaperView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached activity is kept for the theme and account calls made in initTitleBar and
        // onMessageNotify.
        mActivity = activity;
    }

    private void loadWallpaper() {
        try {
            // The cached wallpaper is reused only while it is not recycled. onDetach recycles it,
            // and a recycled bitmap must not be handed to an ImageView, so in that case it is
            // decoded again.
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                wallpaperView.setImageBitmap(wallpaperBitmap);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The asset is decoded at a quarter of its width and height, a sixteenth of the
                // pixels. For example, 1080x1920 becomes 270x480, which keeps memory down for a
                // background image.
                options.inSampleSize = 4;
                try (InputStream in = getActivity().getResources().getAssets().open("user_bg.jpg")) {
                    wallpaperBitmap = BitmapFactory.decodeStream(in, null, options);
                }
                wallpaperView.setImageBitmap(wallpaperBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Recycling here pairs with the decode in loadWallpaper. The field is set to null so that
        // the next loadWallpaper call decodes a fresh bitmap.
        if (wallpaperBitmap != null) {
            wallpaperBitmap.recycle();
            wallpaperBitmap = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wallpaper view is looked up in the activity's window, not in this fragment's layout,
        // because it sits behind the fragment.
        wallpaperView = (ImageView) getActivity().getWindow().getDecorView().findViewById(R.id.wallpapper);
        // Only the exact "transparent" theme argument selects the wallpaper layout. With no
        // arguments or any other value, the fixed-ratio header layout is used.
        if (getArguments() != null && "transparent".equals(getArguments().getString("theme", null))) {
            rootView = inflateLayout(R.layout.activity_user_center_new);
            loadWallpaper();
            wallpaperView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            rootView = inflateLayout(R.layout.activity_user_center);
            // The header height is 0.55625 times the screen width, truncated. For example, a 720
            // px wide screen gives 400.5, which becomes 400 px.
            setTopLayoutRatio(0.55625f, rootView);
        }

        photoView = (ImageView) rootView.findViewById(R.id.user_center_photo);
        nicknameView = (TextView) rootView.findViewById(R.id.user_center_nickname);
        nicknameEditButton = (Button) rootView.findViewById(R.id.user_center_nickname_edit);
        departmentView = (TextView) rootView.findViewById(R.id.user_center_department);
        departmentHintView = (TextView) rootView.findViewById(R.id.user_center_department_hint);
        schoolCodeView = (TextView) rootView.findViewById(R.id.user_center_schoolcode);
        nameView = (TextView) rootView.findViewById(R.id.user_center_name);
        objectView = (TextView) rootView.findViewById(R.id.user_center_object);
        objectHintView = (TextView) rootView.findViewById(R.id.user_center_object_hint);
        hometownView = (TextView) rootView.findViewById(R.id.user_center_hometown);
        birthdayView = (TextView) rootView.findViewById(R.id.user_center_birthday);
        sexView = (TextView) rootView.findViewById(R.id.user_center_sex);
        qqView = (TextView) rootView.findViewById(R.id.user_center_qq);
        emailView = (TextView) rootView.findViewById(R.id.user_center_email);
        departmentRow = (LinearLayout) rootView.findViewById(R.id.user_department);
        objectRow = (LinearLayout) rootView.findViewById(R.id.user_object);
        hometownRow = (LinearLayout) rootView.findViewById(R.id.user_hometown);
        birthdayRow = (LinearLayout) rootView.findViewById(R.id.user_birthday);
        sexRow = (LinearLayout) rootView.findViewById(R.id.user_sex);
        qqRow = (LinearLayout) rootView.findViewById(R.id.user_qq);
        emailRow = (LinearLayout) rootView.findViewById(R.id.user_email);
        config = getConfig();
        getData();
        addListener();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the wallpaper's drawable before onDetach recycles the bitmap, so the shared
        // view is never left drawing a recycled bitmap.
        if (wallpaperView != null) {
            wallpaperView.setImageDrawable(null);
        }

    }

    @Override
    public void onReturnBitmap(String strUri, ImageView imageView, Bitmap bitmap, File file) {
        // The bitmap kept here becomes the one loadWallpaper reuses and onDetach recycles.
        wallpaperBitmap = bitmap;
    }

    @Override
    public void initTitleBar(TitleBar bar) {
        // Only title mode 0 shows the list button and records titleLeftView. In other modes it
        // stays null, so onMessageNotify never shows a badge.
        if (ThemeSettings.getThemeMode(mActivity) == 0) {
            bar.setMode(3);

            bar.setLeftActionImage(R.drawable.com_tit_bt_list);
            titleLeftView = bar.getLeftView();

        } else {
            bar.setMode(1);
        }
        bar.setTitleName(R.string.user_center);
        bar.setBackgroundResource(ThemeSettings.getTitleBarBackground(mActivity));

        // The "title" argument is checked last so that it overrides whichever mode was chosen
        // above.
        if (getArguments() != null && getArguments().getBoolean("title")) {
            bar.setMode(0);
        }
    }

    @Override
    public void onBackAction() {
        // This assumes the host is MainActivity; any other host fails at this cast.
        SlidingMenu menu = ((MainActivity) getActivity()).getSlidingMenu();
        if (menu != null) {
            menu.toggle();
        }
    }

    private void fillView() {
        // An avatar id of 0 means none is set, so the default image stays.
        if (user.getAvatar() != 0) {
            imageLoader.displayImage(AvatarUrlBuilder.getAvatarUrl(user.getAvatar()),
                    photoView, ImageOptions.DEFAULT_AVATAR);
        }
        nicknameView.setText(user.getNickname());
        nicknameEditButton.setVisibility(View.VISIBLE);
        nameView.setText(getString(R.string.user_name) + ":" + user.getRealname());

        departmentView.setText(user.getDepartmentName());
        objectView.setText(user.getSpecialtyName());

        hometownView.setText((user.getBirthRegion() == null) ? "" : user.getBirthRegion().getName());

        // A birthday of 0 leaves the previous text. Other values are epoch milliseconds, formatted
        // in the device's default time zone.
        if (user.getBirthday() != 0) {
            birthdayView.setText(new SimpleDateFormat("yyyy-MM-dd").format(user.getBirthday()));
        }

        if (user.getGender() != null) {
            // Gender value 1 is shown as man and 2 as woman. Any other value leaves the text
            // unchanged.
            if (user.getGender().getValue() == 1) {
                sexView.setText(getString(R.string.man));
            } else if (user.getGender().getValue() == 2) {
                sexView.setText(getString(R.string.woman));
            }
        }
        qqView.setText(user.getQq());
        emailView.setText(user.getEmail());
        // Only an IS_STUDENT attribute of exactly "0" switches to staff labels. A missing, empty
        // or other value shows student labels.
        if (TextUtils.isEmpty(user.getAttributes().get("IS_STUDENT")) == false && user.getAttributes().get("IS_STUDENT").equals("0")) {
            schoolCodeView.setText(getString(R.string.user_work_code) + user.getIdsNo());
            departmentHintView.setText(getString(R.string.work_department));
            objectHintView.setText(getString(R.string.work_job));
        } else {
            schoolCodeView.setText(getString(R.string.user_school_code) + ":" + user.getIdsNo());
            departmentHintView.setText(getString(R.string.user_center_department));
            objectHintView.setText(getString(R.string.user_center_object));
        }

    }

    private void addListener() {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPhotoDialog();
            }
        });
        nicknameEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // whichItem and requestCode are passed the same number because onActivityResult
                // switches on the request code to pick the field: 0 is nickname, 6 is QQ and 7 is
                // email.
                startEditActivity(nicknameView.getText().toString(), 0, getString(R.string.login_nick), 0);
            }
        });
        qqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(qqView.getText().toString(), 6, getString(R.string.user_center_qq), 6);
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(emailView.getText().toString(), 7, getString(R.string.user_center_email), 7);
            }
        });

    }

    @Override
    public void onReturnImageUri(String strUri) {
        super.onReturnImageUri(strUri);
        Logger.getInstance().d(strUri);
        // Like an edit, the upload needs the loaded user; the picked image is then shown at once,
        // before the upload and profile save finish or fail.
        if (user == null) {
            ToastUtils.show(getActivity(), R.string.usercenter_user_err);
            return;
        }
        uploadAvatar(strUri);
        imageLoader.displayImage(strUri, photoView, ImageOptions.DEFAULT_AVATAR);
    }

    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new PhotoDialog(getActivity());
        }
        photoDialog.show();

        photoDialog.divider.setVisibility(View.GONE);
        photoDialog.titleView.setText(getString(R.string.login_upload_head));
        photoDialog.cameraButton.setText(getString(R.string.login_camera));
        photoDialog.galleryButton.setText(getString(R.string.login_gallery));
        photoDialog.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doCamera(true);
                photoDialog.dismiss();
            }
        });
        photoDialog.galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doGallery(true);
                photoDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as an edit that returned no data, skips every case. resultCode is
        // not checked.
        if (data == null)
            return;
        switch (requestCode) {
            case 0: // 昵称
                nicknameView.setText(data.getStringExtra("newValue"));
                user.setNickname(data.getStringExtra("newValue"));
                // The host reloads after a nickname change, and the listener is told, so that
                // views outside this fragment stay in step.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getData();
                } else if (getActivity() instanceof StyleTabMainActivity) {
                    ((StyleTabMainActivity) getActivity()).getData();
                }
                if (listener != null) {
                    listener.onNicknameChanged(data.getStringExtra("newValue"));
                }
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 1: // 学院
                departmentView.setText(data.getStringExtra("newValue"));
                user.setDepartmentName(data.getStringExtra("newValue"));
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getData();
                } else if (getActivity() instanceof StyleTabMainActivity) {
                    ((StyleTabMainActivity) getActivity()).getData();
                }
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 2: // 专业
                objectView.setText(data.getStringExtra("newValue"));
                user.setSpecialtyName(data.getStringExtra("newValue"));
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 3: // 籍贯
                // This starts an asynchronous reload of the user. When it completes, fillView may
                // overwrite this hometown text with the server's value.
                getData();
                hometownView.setText(data.getStringExtra("newValue"));
                Region region = new Region();
                region.setName(data.getStringExtra("newValue"));
                user.setBirthRegion(region);
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 4:
                birthdayView.setText(data.getStringExtra("newValue"));
                try {
                    // If parsing fails, the cached user keeps its old birthday while the view
                    // already shows the new text.
                    user.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(data.getStringExtra("newValue")).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 5:
                sexView.setText(data.getStringExtra("newValue"));
                // The gender is matched against the localized man/woman strings. Any other text
                // changes only the view and leaves the user's gender as it was.
                if (data.getStringExtra("newValue").equals(getString(R.string.man))) {
                    user.setGender(Gender.BOY);
                } else if (data.getStringExtra("newValue").equals(getString(R.string.woman))) {
                    user.setGender(Gender.GIRL);
                }
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 6:
                qqView.setText(data.getStringExtra("newValue"));
                user.setQq(data.getStringExtra("newValue"));
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
            case 7:
                emailView.setText(data.getStringExtra("newValue"));
                user.setEmail(data.getStringExtra("newValue"));
                ToastUtils.show(getActivity(), R.string.usercenter_save_suc);
                break;
        }
    }

    /**
     * Fetches the user asynchronously and fills the views once it arrives. Errors go to the shared
     * handler.
     */
    private void getData() {
        AccountManager.getInstance(getActivity()).getAsyncUser(new Callback<OUser>() {

            @Override
            public void onError(Exception ex) {
                ExceptionHandler.handle(getApplication(), ex);
            }

            @Override
            public void onComplete(OUser resp) {
                // A result that arrives after the fragment has detached is dropped. Any exception
                // thrown while filling the views is swallowed.
                if (getActivity() == null) {
                    return;
                }
                try {
                    user = resp;
                    fillView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void uploadAvatar(String path) {
        try {
            Logger.getInstance().d("--url=" + path);
            // strip the "file://" prefix
            String filePath = path.substring(7, path.length());
            Logger.getInstance().d("--url=" + filePath);

            RequestParams params = new RequestParams();
            params.put("file", new File(filePath));
            params.put("bizKey", "user-avatar");
            params.put("owner", String.valueOf(user.getId()));
            Logger.getInstance().d("-------UrlConfig.getUploadUrl()==" + AvatarUrlBuilder.getUploadUrl());
            httpClient.post(AvatarUrlBuilder.getUploadUrl(), params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logger.getInstance().e(throwable);
                    ToastUtils.show(getApplication(), R.string.error_network);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Logger.getInstance().d("--------content==" + responseString);
                    JsonMapper mapper = new JsonMapper();
                    // The id in the upload response becomes the user's avatar id, and the profile
                    // is then saved so that the server points at the new file.
                    UploadEntity uploadEntity = mapper.fromJson(responseString, UploadEntity.class);
                    Logger.getInstance().d("-------- uploadEntity.getId()==" + uploadEntity.getId());
                    user.setAvatar(uploadEntity.getId());
                    saveUserAvatar(user);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUserAvatar(OUser user) {
        identityService.updateSimpleUser(user, new Callback<Void>() {

            @Override
            public void onError(Exception e) {
                ExceptionHandler.handle(getApplication(), e);
            }

            @Override
            public void onComplete(Void result) {
                // The host activity is asked to reload so that its own views pick up the new
                // avatar.
                ToastUtils.show(getApplication(), R.string.upload_user_photo_success);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getData();
                } else if (getActivity() instanceof StyleTabMainActivity) {
                    ((StyleTabMainActivity) getActivity()).getData();
                } else if (getActivity() instanceof MainSliderActivity_){
                    ((MainSliderActivity_) getActivity()).getData();
                }
            }
        });
    }

    // 接口回调 通知刷新
    @Override
    public void onMessageNotify(long count) {
        if (getActivity() == null || titleLeftView == null) {
            return;
        }
        if (badgeView == null) {
            badgeView = new BadgeView(getActivity().getApplicationContext(), titleLeftView);
        }
        // While not logged in the badge is always hidden. The unread count is shown only when
        // logged in.
        if (AccountManager.getInstance(mActivity).isNotLoggedIn()) {
            badgeView.hide();
        } else {
            // A count of -1 means the caller has no count, so the stored unread count is used,
            // defaulting to 0.
            if (count == -1) {
                count = config.getLong("unread_count_message", 0L);
            }
            // Zero or negative counts hide the badge.
            if (count > 0) {
                badgeView.setBackgroundResource(R.drawable.com_tip_bg);
                badgeView.setText(BadgeFormatter.format(count));
                badgeView.setBadgeMargin(0, 1);
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }

    private void startEditActivity(String oldValue, int whichItem, String title, int requestCode) {
        // user stays null until getData completes, so edits are refused with a toast rather than
        // sending a null user to the editor.
        if (user == null) {
            ToastUtils.show(getActivity(), R.string.usercenter_user_err);
        } else {
            Intent mIntent = new Intent(getActivity(), UserInfoEditActivity.class);
            mIntent.putExtra("user", user);
            mIntent.putExtra("oldValue", oldValue);
            mIntent.putExtra("whichItem", whichItem);
            mIntent.putExtra("title",title);
            startActivityForResult(mIntent, requestCode);
        }

    }

    // 适配不同分辨率布局大小
    private void setTopLayoutRatio(float ratio, View multiView) {
        topLayout = (RelativeLayout) multiView.findViewById(R.id.top_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float width = dm.widthPixels;
        float height = ratio * dm.widthPixels;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        linearParams.width = (int) width;
        linearParams.height = (int) height;
        topLayout.setLayoutParams(linearParams);
    }
}
