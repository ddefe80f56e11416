package com.weldabex.gallery.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldabex.gallery.R;
import com.weldabex.gallery.utils.Log;

/**
 * 自定义Dialog
 * 用户指定了内容view之后，可以增加显示editText 设置：dialog.setType(TYPE_EDITTEXT);
 */
public class DialogCommon extends AlertDialog {

	private static String TAG = DialogCommon.class.getSimpleName();

	// 默认内容显示
	public static final int TYPE_DEFAULT = -1;

	// 输入框
	public static final int TYPE_EDITTEXT = 0;

	/**
	 * tag picks the layout in onCreate: 0 is a title with two buttons, 1 adds a content view, 2
	 * adds a message, and 3 is a message with only the right button.
	 */
	private TextView CountMessage;

	private TextView titleTv;

	private Context context;

	private DialogBtnInterface dialogBtn;

	private String leftButton;
	private String rightButton;

	private View dialogLine;

	private Button leftBtn;
	private Button rightBtn;

	private String message;
	private String title;
	private View contentView;
	/**
	 * Chooses what the left button reports: TYPE_DEFAULT calls okBtn, and TYPE_EDITTEXT calls
	 * confirmText with the EditText contents.
	 */
	private int TYPE = TYPE_DEFAULT;
	private int tag;
	private int id;

	/**
	 * 无内容
	 * 
	 * @param context
	 */
	protected DialogCommon(Context context) {
		super(context);
	}

	/**
	 * 只有显示内容，并且没有标题
	 * 
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param message
	 * @param rightButton
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String message, String rightButton) {
		super(context);
		this.context = context;
		this.dialogBtn = dialogBtn;
		this.message = message;
		this.rightButton = rightButton;
		// Only this layout omits the left button and the title.
		this.tag = 3;
	}

	/**
	 * 有标题和两个按钮
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 *            标题
	 * @param leftButton
	 *            左键显示
	 * @param rightButton
	 *            右键显示
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, String leftButton, String rightButton) {
		super(context);
		this.context = context;
		this.title = title;
		this.dialogBtn = dialogBtn;
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.tag = 0;
	}

	/**
	 * 如有id, （用于区分dialog按钮点击）
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 *            标题
	 * @param leftButton
	 *            左键显示
	 * @param rightButton
	 *            右键显示
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, String leftButton, String rightButton, int id) {
		super(context);
		this.context = context;
		this.title = title;
		this.dialogBtn = dialogBtn;
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.id = id;
		this.tag = 0;
	}

	/**
	 * 有标题 ，有内容view
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 *            标题显示
	 * @param contentView
	 *            内容view
	 * @param leftButton
	 *            左键显示
	 * @param rightButton
	 *            右键显示
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, View contentView, String leftButton,
			String rightButton) {
		// tag is set after the chained constructor, replacing its 0.
		this(context, dialogBtn, title, leftButton, rightButton);
		this.contentView = contentView;
		this.tag = 1;
	}

	/**
	 * 有标题 有明文内容
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 *            标题显示
	 * @param message
	 *            明文内容
	 * @param leftButton
	 *            左键显示
	 * @param rightButton
	 *            右键显示
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, String message, String leftButton, String rightButton) {
		this(context, dialogBtn, title, leftButton, rightButton);
		this.message = message;
		this.tag = 2;
	}

	/**
	 * 有了id ,来区分不同dialog
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 * @param contentView
	 * @param leftButton
	 * @param rightButton
	 * @param id
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, View contentView, String leftButton,
			String rightButton, int id) {
		this(context, dialogBtn, title, leftButton, rightButton, id);
		this.contentView = contentView;
		this.tag = 1;
	}

	/**
	 * 
	 * @param context
	 * @param dialogBtn
	 * @param title
	 * @param message
	 * @param leftButton
	 * @param rightButton
	 * @param id
	 */
	public DialogCommon(Context context, DialogBtnInterface dialogBtn,
			String title, String message, String leftButton,
			String rightButton, int id) {
		this(context, dialogBtn, title, leftButton, rightButton, id);
		this.message = message;
		this.tag = 2;
	}

	/**
	 * 设置dialog的模式（TYPE_EDITTEXT/TYPE_DEFAULT）
	 * 
	 * @param type
	 */
	public void setType(int type) {
		// TYPE_EDITTEXT needs a constructor that takes a content view, and that view must hold
		// R.id.dialog_editText.
		this.TYPE = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title, view and message are set before super.onCreate, which builds the AlertDialog
		// layout from them. Setting them after it would have no effect on the first display.
		if (tag == 0) {
			// Icon 0 shows no icon.
			setIcon(0);
			setTitle(title);
		} else if (tag == 1) {
			setIcon(0);
			setTitle(title);
			setView(contentView);
		} else if (tag == 2) {
			setIcon(0);
			setTitle(title);
			setMessage(message);
		} else if (tag == 3) {
			setMessage(message);
		}

		if (tag != 3) {
			// setButton fills the positive button and setButton2 the negative one. The left label
			// is the positive action.
			setButton(leftButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (TYPE == TYPE_DEFAULT) {
						dialogBtn.okBtn(DialogCommon.this);
					} else if (TYPE == TYPE_EDITTEXT) {
						EditText et = (EditText) contentView
								.findViewById(R.id.dialog_editText);
						// If the EditText is missing, the click only logs an error. No callback is
						// made, but the dialog still closes.
						if (et == null) {
							Log.error(TAG,
									"dialog must contain a EditText with id R.id.dialog_editText");
						} else {
							dialogBtn.confirmText(dialog, et.getText()
									.toString());
						}
					}
				}
			});
		}
		setButton2(rightButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The right button always calls cancelBtn, whatever the type or tag.
				dialogBtn.cancelBtn(DialogCommon.this);
			}
		});
		super.onCreate(savedInstanceState);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public DialogBtnInterface getDialogBtn() {
		return dialogBtn;
	}

	public void setDialogBtn(DialogBtnInterface dialogBtn) {
		this.dialogBtn = dialogBtn;
	}
}
