package activity.contract;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Describes how an input is turned into a launch intent and how the result is read back.
 *
 * @param <I> the type of input required to execute this contract
 * @param <O> the type of output produced by this contract
 */
public abstract class ResultContract<I, O> {

    /**
     * Creates the intent that launches the request for the given input.
     *
     * @param context a context that can be used to build intents
     * @param input   the input required to execute this contract
     * @return the intent to launch
     */
    @NonNull
    abstract public Intent createIntent(@NonNull Context context, @SuppressLint("UnknownNullness") I input);

    /**
     * Converts the result code and result intent into the output type.
     *
     * @param resultCode the result code of the finished request
     * @param intent     the result intent of the finished request
     * @return an instance of {@link O}
     */
    @SuppressLint("UnknownNullness")
    public abstract O parseResult(int resultCode, @Nullable Intent intent);

    /**
     * Returns a result without launching anything, or null when a launch is needed.
     */
    @Nullable
    public SyncResult<O> getSynchronousResult(@NonNull Context context, @SuppressLint("UnknownNullness") I input) {
        // By default a launch is always needed. Subclasses override this to skip the launch when
        // the answer is already known.
        return null;
    }

    /**
     * Lets a null from getSynchronousResult mean that a launch is needed, while the wrapped value
     * itself stays non-null.
     */
    public static final class SyncResult<T> {
        @NonNull
        @SuppressLint("UnknownNullness")
        public final T mValue;

        public SyncResult(@NonNull @SuppressLint("UnknownNullness") T value) {
            mValue = value;
        }

        @NonNull
        @SuppressLint("UnknownNullness")
        public T getValue() {
            return mValue;
        }
    }
}
