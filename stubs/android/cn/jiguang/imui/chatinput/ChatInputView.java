// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the chat input bar, a text field with a
// send button and a row of menu items (emoji, gallery, voice, camera) whose panels open below it.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.MenuManager;

import java.util.HashMap;
import java.util.Map;

public class ChatInputView extends LinearLayout {
    private static final String[] EMOJI = {"😀", "😂", "😊", "😍", "😢", "👍", "👏", "🙏", "🌹", "🎉"};

    private final EditText mInput;
    private final FrameLayout mPanel;
    private final View mEmojiPanel;
    private final View mGalleryPanel;
    private final View mCameraPanel;
    private final Button mSelectAlbumBtn;
    private final Button mRecordVideoBtn;
    private final MenuManager mMenuManager;
    private OnMenuClickListener mListener;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(HORIZONTAL);
        mInput = new EditText(context);
        mInput.setId(R.id.imui_et_chat_input);
        mInput.setMaxLines(4);
        top.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout right = new LinearLayout(context);
        top.addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout bottom = new LinearLayout(context);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPanel = new FrameLayout(context);
        mPanel.setVisibility(GONE);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout emoji = new LinearLayout(context);
        for (final String e : EMOJI) {
            TextView tv = new TextView(context);
            tv.setText(e);
            tv.setTextSize(24);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInput.getText().insert(Math.max(0, mInput.getSelectionStart()), e);
                }
            });
            emoji.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mEmojiPanel = emoji;
        mSelectAlbumBtn = button(context, R.string.imui_album, R.id.imui_btn_album);
        mGalleryPanel = mSelectAlbumBtn;
        mRecordVideoBtn = button(context, R.string.imui_record_video, R.id.imui_btn_record_video);
        mCameraPanel = mRecordVideoBtn;
        mPanel.addView(mEmojiPanel);
        // In this stub the gallery panel is only the album button and the camera panel only the
        // record-video button; the library's panels show a grid of recent photos and a live camera
        // preview.
        mPanel.addView(mGalleryPanel);
        mPanel.addView(mCameraPanel);

        Map<String, View> items = new HashMap<>();
        Button send = button(context, R.string.imui_send, R.id.imui_btn_send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mListener.onSendTextMessage(mInput.getText())) {
                    mInput.setText("");
                }
            }
        });
        items.put("send", send);
        items.put("emoji", menuItem(context, R.string.imui_emoji, R.id.imui_btn_emoji, "emoji"));
        items.put("gallery", menuItem(context, R.string.imui_gallery, R.id.imui_btn_gallery, "gallery"));
        items.put("voice", menuItem(context, R.string.imui_voice, R.id.imui_btn_voice, "voice"));
        items.put("camera", menuItem(context, R.string.imui_camera, R.id.imui_btn_camera, "camera"));
        right.addView(send);
        bottom.addView(items.get("emoji"));
        bottom.addView(items.get("gallery"));
        bottom.addView(items.get("voice"));
        bottom.addView(items.get("camera"));
        mMenuManager = new MenuManager(items, right, bottom);
    }

    private Button button(Context context, int text, int id) {
        Button b = new Button(context);
        b.setText(text);
        b.setId(id);
        return b;
    }

    private Button menuItem(Context context, int text, int id, final String tag) {
        Button b = button(context, text, id);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItem(tag);
            }
        });
        return b;
    }

    private void onMenuItem(String tag) {
        boolean open = true;
        View panel = null;
        if (mListener != null) {
            switch (tag) {
                case "emoji":
                    open = mListener.switchToEmojiMode();
                    panel = mEmojiPanel;
                    break;
                case "gallery":
                    open = mListener.switchToGalleryMode();
                    panel = mGalleryPanel;
                    break;
                case "voice":
                    // Voice opens no panel in this stub, unlike the library, which shows its voice
                    // recording panel.
                    open = mListener.switchToMicrophoneMode();
                    break;
                case "camera":
                    open = mListener.switchToCameraMode();
                    panel = mCameraPanel;
                    break;
            }
        }
        boolean show = open && panel != null && !(mPanel.getVisibility() == VISIBLE && panel.getVisibility() == VISIBLE);
        mPanel.setVisibility(show ? VISIBLE : GONE);
        mEmojiPanel.setVisibility(panel == mEmojiPanel ? VISIBLE : GONE);
        mGalleryPanel.setVisibility(panel == mGalleryPanel ? VISIBLE : GONE);
        mCameraPanel.setVisibility(panel == mCameraPanel ? VISIBLE : GONE);
    }

    public void setMenuContainerHeight(int height) {
        mPanel.setMinimumHeight(height);
    }

    public MenuManager getMenuManager() {
        return mMenuManager;
    }

    public EditText getInputView() {
        return mInput;
    }

    /**
     * Nothing in this stub ever calls onSendFiles; the library calls it when picked photos or
     * videos are sent.
     */
    public void setMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public View getRecordVideoBtn() {
        return mRecordVideoBtn;
    }

    public View getSelectAlbumBtn() {
        return mSelectAlbumBtn;
    }
}
