/*
 * A LinearLayout that acts as a radio group for RadioButtons that are direct children or sit
 * inside direct ViewGroup children. Its hierarchy listener gives every such button one shared
 * CheckChangeListener and an id if it lacks one. A toggle, an added checked child, check() or
 * onFinishInflate each uncheck the recorded button while suppressed is set, then record the new id
 * through setCheckedId, which notifies CheckedIdListener. An id from the nest_checkedButton
 * attribute is only stored by the constructor and is applied after inflation.
 */
package com.gardavio.eng100.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.IdRes;

import com.gardavio.eng100.base.R;

/**
 * 单选框（嵌套布局）
 */
public class NestMutiRadioGroup extends LinearLayout {
    /**
     * Id of the recorded checked button; -1, the same value as View.NO_ID, means none.
     */
    private int checkedId = -1;
    /**
     * One instance, shared by every button that the hierarchy listener wires up.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    private CheckedIdListener checkedListener;
    /**
     * Installed as the real hierarchy listener; the public setter only swaps its delegate, so
     * button wiring cannot be replaced from outside.
     */
    private ChildChangeListener hierarchyListener;
    /**
     * True while the group toggles a button itself, so CheckChangeListener ignores the toggles it
     * causes.
     */
    private boolean suppressed = false;

    public NestMutiRadioGroup(Context context) {
        super(context);
        initListeners();
    }

    public NestMutiRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // radioButtonStyle is passed as the default style attribute for these reads.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.NestMutiRadioGroup, R.attr.radioButtonStyle, 0);
        // Only stored here; onFinishInflate checks this button once the XML children exist.
        int resourceId = typedArray.getResourceId(R.styleable.NestMutiRadioGroup_nest_checkedButton, -1);
        if (resourceId != -1) {
            this.checkedId = resourceId;
        }
        // The default of 1 gives vertical; any value other than 0 or 1 keeps LinearLayout's own
        // orientation.
        int orientation = typedArray.getInt(R.styleable.NestMutiRadioGroup_orientation, 1);
        if (orientation == 0) {
            setOrientation(HORIZONTAL);
        } else if (orientation == 1) {
            setOrientation(VERTICAL);
        }
        typedArray.recycle();
        initListeners();
    }

    private void initListeners() {
        this.checkListener = new CheckChangeListener();
        this.hierarchyListener = new ChildChangeListener();
        // Calls super because the override below only sets the delegate and never installs the
        // listener.
        super.setOnHierarchyChangeListener(this.hierarchyListener);
    }

    /**
     * findViewById searches descendants at any depth; a missing id or a view that is not a
     * RadioButton is ignored.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && (view instanceof RadioButton)) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * There is no equality check, so the listener is called even when the id does not change.
     */
    private void setCheckedId(@IdRes int id) {
        this.checkedId = id;
        CheckedIdListener checkedIdListener = this.checkedListener;
        if (checkedIdListener != null) {
            checkedIdListener.onCheckedIdChanged(this, id);
        }
    }

    /**
     * Runs before super.addView, and so before onChildViewAdded gives the child an id; a checked
     * child without an id records -1. For example, if A is checked and B is added checked, A is
     * unchecked silently and B's id is recorded.
     */
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            if (radioButton.isChecked()) {
                this.suppressed = true;
                if (this.checkedId != -1) {
                    setButtonChecked(this.checkedId, false);
                }
                this.suppressed = false;
                setCheckedId(radioButton.getId());
            }
        } else if (view instanceof ViewGroup) {
            // Only the button that findRadioButton returns is looked at, which matches the one
            // that the hierarchy listener wires.
            RadioButton findRadioButton = findRadioButton((ViewGroup) view);
            if (findRadioButton != null && findRadioButton.isChecked()) {
                this.suppressed = true;
                if (this.checkedId != -1) {
                    setButtonChecked(this.checkedId, false);
                }
                this.suppressed = false;
                setCheckedId(findRadioButton.getId());
            }
        }
        super.addView(view, index, layoutParams);
    }

    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Params of any other type fail this check, so ViewGroup regenerates them when the child
        // is added.
        return layoutParams instanceof NestLayoutParams;
    }

    /**
     * Example: with 3 recorded, check(5) unchecks 3, checks 5 and records 5; an id that is not in
     * the tree is still recorded.
     */
    public void check(@IdRes int id) {
        // -1 always passes, and the same id is a no-op. The toggles here run CheckChangeListener,
        // so CheckedIdListener may be called more than once. The last call carries id.
        if (id == -1 || id != this.checkedId) {
            if (this.checkedId != -1) {
                setButtonChecked(this.checkedId, false);
            }
            if (id != -1) {
                setButtonChecked(id, true);
            }
            setCheckedId(id);
        }
    }

    public CharSequence getAccessibilityClassName() {
        return NestMutiRadioGroup.class.getName();
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    public void clearCheck() {
        // Unchecks the recorded button and records -1.
        check(-1);
    }

    /**
     * Depth-first search that keeps the last RadioButton it finds. For children [r1,
     * LinearLayout{r2}] it returns r2. A null result from a nested group never overwrites an
     * earlier find.
     */
    public RadioButton findRadioButton(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        RadioButton radioButton = null;
        for (int i = 0; i < childCount; i++) {
            if ((viewGroup.getChildAt(i) instanceof RadioButton)) {
                radioButton = (RadioButton) viewGroup.getChildAt(i);
            } else if ((viewGroup.getChildAt(i) instanceof ViewGroup)) {
                RadioButton nested = findRadioButton((ViewGroup) viewGroup.getChildAt(i));
                if (nested != null) {
                    radioButton = nested;
                }
            }
        }
        return radioButton;
    }

    /**
     * Used during inflation, so XML children get NestLayoutParams.
     */
    public NestLayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new NestLayoutParams(getContext(), attributeSet);
    }

    /**
     * If an XML child was inflated as checked, addView has already replaced the attribute's id
     * with that child's id before this runs.
     */
    public void onFinishInflate() {
        super.onFinishInflate();
        if (this.checkedId != -1) {
            this.suppressed = true;
            setButtonChecked(this.checkedId, true);
            this.suppressed = false;
            setCheckedId(this.checkedId);
        }
    }

    /**
     * Holds a single listener that each call replaces; null removes it.
     */
    public void setOnCheckedChangeListener(CheckedIdListener checkedIdListener) {
        this.checkedListener = checkedIdListener;
    }

    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        // The internal listener stays installed and forwards to this delegate after it wires the
        // buttons.
        this.hierarchyListener.setDelegate(onHierarchyChangeListener);
    }

    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new NestLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private CheckChangeListener() {
        }

        /**
         * Runs on check and on uncheck of any registered button. It records compoundButton's id
         * whatever isChecked is.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Toggles made by the group itself end here, which stops recursion between the
            // listener and setButtonChecked.
            if (suppressed) {
                return;
            }
            // The previous button is unchecked silently, so its uncheck does not reenter this
            // method.
            suppressed = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressed = false;
            setCheckedId(compoundButton.getId());
        }
    }

    public interface CheckedIdListener {
        /**
         * Receives -1 when the selection is cleared.
         */
        void onCheckedIdChanged(NestMutiRadioGroup group, @IdRes int checkedId);
    }

    public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        private ChildChangeListener() {
        }

        @TargetApi(17)
        public void onChildViewAdded(View parent, View child) {
            if (parent == NestMutiRadioGroup.this && (child instanceof RadioButton)) {
                RadioButton radioButton = (RadioButton) child;
                // An id is needed so that findViewById and checkedId can track the button;
                // hashCode supplies one.
                if (radioButton.getId() == View.NO_ID) {
                    radioButton.setId(radioButton.hashCode());
                }
                // This replaces any listener that was already set on the button.
                radioButton.setOnCheckedChangeListener(checkListener);
            } else if (parent == NestMutiRadioGroup.this && (child instanceof ViewGroup)) {
                // Inside a ViewGroup child, only the last button found is wired; any others there
                // are not tracked.
                RadioButton findRadioButton = findRadioButton((ViewGroup) child);
                if (findRadioButton != null) {
                    if (findRadioButton.getId() == View.NO_ID) {
                        findRadioButton.setId(findRadioButton.hashCode());
                    }
                    findRadioButton.setOnCheckedChangeListener(checkListener);
                }
            }
            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            // Unwires removed buttons so they stop changing the group's selection.
            if (parent == NestMutiRadioGroup.this && (child instanceof RadioButton)) {
                ((RadioButton) child).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
            } else if (parent == NestMutiRadioGroup.this && (child instanceof ViewGroup)) {
                RadioButton findRadioButton = findRadioButton((ViewGroup) child);
                if (findRadioButton != null) {
                    findRadioButton.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
                }
            }
            if (this.delegate != null) {
                this.delegate.onChildViewRemoved(parent, child);
            }
        }

        public ViewGroup.OnHierarchyChangeListener setDelegate(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
            this.delegate = onHierarchyChangeListener;
            // Returns its argument; null clears the delegate.
            return onHierarchyChangeListener;
        }
    }

    public static class NestLayoutParams extends LinearLayout.LayoutParams {
        public NestLayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public NestLayoutParams(int width, int height) {
            super(width, height);
        }

        public NestLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public NestLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public NestLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
            super(marginLayoutParams);
        }

        /**
         * When layout_width or layout_height is absent, WRAP_CONTENT is used instead of requiring
         * the attribute.
         */
        public void setBaseAttributes(TypedArray typedArray, int widthAttr, int heightAttr) {
            if (typedArray.hasValue(widthAttr)) {
                this.width = typedArray.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }
            if (typedArray.hasValue(heightAttr)) {
                this.height = typedArray.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }
        }
    }
}
