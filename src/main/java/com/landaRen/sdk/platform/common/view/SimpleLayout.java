/*
 * A screen frame: a translucent backdrop with a white rounded card centred in it, and the card
 * stacks a header row above the subclass's content. Every public constructor funnels into the
 * private one, where -2 for width or height asks for the default size, and a null right icon or an
 * empty params array leaves that part out. Subclasses supply their views by overriding
 * getContentView and wire the header buttons afterwards through the set…OnClickListener methods.
 * getText and getHintText read texts through getElementsManager.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IElementsManager;

/**
 * The panel every SDK screen is drawn in: a centred card (parent) with a back button (hasBack),
 * a close button, an optional right icon button, and the screen's own content (getContentView,
 * which receives the extra constructor arguments). Sizes are design pixels (getPx). Screens of
 * the replaceable UI read their texts and actions from getElementsManager.
 */
public class SimpleLayout extends FrameLayout {
    protected LinearLayout parent;
    protected final boolean isFromWebTips;
    private ImageView backButton;
    /** The back button, for screens that hide or show it. */
    protected ImageView mIvBack;
    private FrameLayout header;
    private ImageView closeButton;
    private ImageView rightButton;

    public SimpleLayout(Context context) {
        this(context, false, -2, -2, null, null, 0, 0, false, false, new Object[0]);
    }

    public SimpleLayout(Context context, boolean hasBack, int width) {
        this(context, hasBack, width, -2, null, null, 0, 0, false, false, new Object[0]);
    }

    /**
     * A call with a boolean and one int binds to the hasBack/width form instead, since Java tries
     * fixed-arity overloads before varargs ones.
     */
    public SimpleLayout(Context context, boolean isFromWebTips, Object... params) {
        this(context, false, -2, -2, null, null, 0, 0, false, isFromWebTips, params);
    }

    public SimpleLayout(Context context, boolean hasBack, int width, int height, Object... params) {
        this(context, hasBack, width, height, null, null, 0, 0, false, false, params);
    }

    public SimpleLayout(Context context, boolean hasBack, String rightIcon, String rightIconPressed,
                        int rightIconWidth, int rightIconHeight, boolean hasRight, Object... params) {
        this(context, hasBack, -2, -2, rightIcon, rightIconPressed, rightIconWidth, rightIconHeight, hasRight, false, params);
    }

    /** A screen with a title of the given size and colour in its header, and a right icon button. */
    public SimpleLayout(Context context, String title, int titleSize, boolean hasBack, int titleColor, String rightIcon,
                        String rightIconPressed, int rightIconWidth, int rightIconHeight, Object... params) {
        // The title is added after the private constructor has filled the header, so it is the
        // header's last and topmost child, laid across the header's full size.
        this(context, hasBack, -2, -2, rightIcon, rightIconPressed, rightIconWidth, rightIconHeight, true, false, params);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(titleSize));
        titleView.setGravity(Gravity.CENTER);
        header.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private SimpleLayout(Context context, boolean hasBack, int width, int height, String rightIcon,
                         String rightIconPressed, int rightIconWidth, int rightIconHeight, boolean hasRight,
                         boolean isFromWebTips, Object... params) {
        super(context);
        this.isFromWebTips = isFromWebTips;
        // Alpha 0x99 dims whatever lies behind the panel.
        setBackgroundColor(0x99000000);
        parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(getPx(16));
        parent.setBackground(card);
        parent.setPadding(getPx(40), getPx(24), getPx(40), getPx(40));
        // A width of -2 gives four fifths of the layout width, so a layout 1080 px wide yields
        // 864; any other value is used as pixels.
        int panelWidth = width == -2 ? ScreenUtils.getLayoutWidth(context) * 4 / 5 : width;
        addView(parent, new LayoutParams(panelWidth, height == -2 ? LayoutParams.WRAP_CONTENT : height, Gravity.CENTER));

        header = new FrameLayout(context);
        backButton = iconButton(Icon.getIconPath("sdk/img/nav_back_default.png"), Icon.getIconPath("sdk/img/nav_back_pressed.png"), 44, 44);
        // The back button is always built and only hidden, so setBackOnClickListener and mIvBack
        // work on screens that don't show it.
        backButton.setVisibility(hasBack ? VISIBLE : GONE);
        mIvBack = backButton;
        header.addView(backButton, new LayoutParams(getPx(44), getPx(44), Gravity.START | Gravity.CENTER_VERTICAL));
        closeButton = iconButton(Icon.getIconPath("sdk/img/nav_close_default.png"), Icon.getIconPath("sdk/img/nav_close_pressed.png"), 44, 44);
        header.addView(closeButton, new LayoutParams(getPx(44), getPx(44), Gravity.END | Gravity.CENTER_VERTICAL));
        // The right button needs both hasRight and an icon; its pressed image falls back to the
        // normal one.
        if (hasRight && rightIcon != null) {
            rightButton = iconButton(rightIcon, rightIconPressed != null ? rightIconPressed : rightIcon, rightIconWidth, rightIconHeight);
            LayoutParams lp = new LayoutParams(getPx(rightIconWidth), getPx(rightIconHeight), Gravity.END | Gravity.CENTER_VERTICAL);
            // The end margin keeps it to the left of the 44-wide close button, which shares the
            // right edge.
            lp.setMarginEnd(getPx(64));
            header.addView(rightButton, lp);
        }
        // The header row is 56 design pixels high, with back at the start and close at the end,
        // and it sits above the content in the vertical card.
        parent.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(56)));
        // This runs inside the superclass constructor, before a subclass's field initialisers and
        // constructor body, so an overriding getContentView sees those fields still at their
        // defaults. A null or empty params array takes the no-argument form.
        View content = params == null || params.length == 0 ? getContentView() : getContentView(params);
        parent.addView(content);
    }

    private ImageView iconButton(String path, String pressedPath, int w, int h) {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), path, getPx(w), getPx(h)),
                DrawableUtils.getDrawable(getContext(), pressedPath, getPx(w), getPx(h))));
        // The view is clickable from the start, so the icon takes touches before any listener is
        // set.
        view.setClickable(true);
        return view;
    }

    /** The screen's own views. */
    public View getContentView() {
        // A plain empty View, so a subclass that overrides neither form still gets a card with
        // just the header.
        return new View(getContext());
    }

    /** The screen's own views, made with the extra constructor arguments. */
    public View getContentView(Object... exts) {
        // This form ignores exts unless it is overridden; subclasses that need the constructor
        // arguments override it.
        return getContentView();
    }

    /** The controls of the replaceable screen this layout draws, if it draws one. */
    public IElementsManager getElementsManager() {
        return null;
    }

    /** The control with this id of the screen's replaceable UI. */
    public ComboElement getInvocation(String id) {
        // This relies on getElementsManager, which returns null here, so only layouts that
        // override it can call this, getText or getHintText.
        return getElementsManager().getElement(id);
    }

    public String getText(String id) {
        return getInvocation(id).getText();
    }

    public String getHintText(String id) {
        String hint = getInvocation(id).getHint();
        // An element with no hint yields an empty string.
        return hint != null ? hint : "";
    }

    /** Design pixels to device pixels. */
    public int getPx(int design) {
        return ScreenUtils.getDesignPx(getContext(), design);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        // Without a right button, the listener is dropped.
        if (rightButton != null) {
            rightButton.setOnClickListener(listener);
        }
    }

    /** Watches the text of an input; listener hears each change. */
    public void setInputFilter(InputLayout input, InputListener listener) {
        if (input != null) {
            // Each call adds another watcher, and earlier ones keep firing.
            input.getInput().addTextChangedListener(listener);
        }
    }

    public void setInputFilter(EditText input, InputListener listener) {
        if (input != null) {
            input.addTextChangedListener(listener);
        }
    }

    /** Hears the whole text of an input after each change. */
    public abstract static class InputListener implements TextWatcher {
        /**
         * Subclasses implement only this method; it gets the complete text once per edit, from
         * afterTextChanged.
         */
        public abstract void onTextChanged(String s);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable is passed on as an empty string.
            onTextChanged(s != null ? s.toString() : "");
        }
    }
}
