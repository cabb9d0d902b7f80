/*
 * Holds final references to the fourteen views of one layout, so callers reach them as fields
 * instead of looking them up by id. The parameters come as four repeating groups of icon,
 * LinearLayout and text, followed by buttonsRow and containerRow. A subclass finds the views and
 * passes them to the constructor, which stores each view once.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ChecklistBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView firstIcon;

    /**
     * The four LinearLayouts are named complexLL, lengthLL, multiCaseLL and numbersLL rather than
     * first to fourth. Each one sits between the icon and the text of the same ordinal in the
     * constructor's parameter list.
     */
    @NonNull
    public final LinearLayout complexLL;

    @NonNull
    public final AppCompatTextView firstText;

    @NonNull
    public final AppCompatImageView secondIcon;

    @NonNull
    public final LinearLayout lengthLL;

    @NonNull
    public final AppCompatTextView secondText;

    @NonNull
    public final AppCompatImageView thirdIcon;

    @NonNull
    public final LinearLayout multiCaseLL;

    @NonNull
    public final AppCompatTextView thirdText;

    @NonNull
    public final AppCompatImageView fourthIcon;

    @NonNull
    public final LinearLayout numbersLL;

    @NonNull
    public final AppCompatTextView fourthText;

    @NonNull
    public final LinearLayout buttonsRow;

    @NonNull
    public final LinearLayout containerRow;

    /**
     * Parameters are positional, and many of them share a type. A subclass that passes two
     * AppCompatImageViews, two LinearLayouts or two AppCompatTextViews in the wrong order still
     * compiles but wires the wrong view. _localFieldCount is handed to ViewDataBinding unchanged.
     */
    public ChecklistBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull AppCompatImageView firstIcon, @NonNull LinearLayout complexLL, @NonNull AppCompatTextView firstText, @NonNull AppCompatImageView secondIcon, @NonNull LinearLayout lengthLL, @NonNull AppCompatTextView secondText, @NonNull AppCompatImageView thirdIcon, @NonNull LinearLayout multiCaseLL, @NonNull AppCompatTextView thirdText, @NonNull AppCompatImageView fourthIcon, @NonNull LinearLayout numbersLL, @NonNull AppCompatTextView fourthText, @NonNull LinearLayout buttonsRow, @NonNull LinearLayout containerRow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstIcon = firstIcon;
        this.complexLL = complexLL;
        this.firstText = firstText;
        this.secondIcon = secondIcon;
        this.lengthLL = lengthLL;
        this.secondText = secondText;
        this.thirdIcon = thirdIcon;
        this.multiCaseLL = multiCaseLL;
        this.thirdText = thirdText;
        this.fourthIcon = fourthIcon;
        this.numbersLL = numbersLL;
        this.fourthText = fourthText;
        this.buttonsRow = buttonsRow;
        this.containerRow = containerRow;
    }
}
