package androidx.databinding;

/**
 * The binding components of this app's layouts: none of them use instance binding adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
