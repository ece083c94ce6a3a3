// Stand-in for androidx.activity's ActivityResultLauncher (androidx.activity 1.2+, which the build's
// AndroidX versions here don't reach): PictureSelector names it in forResult overloads the app
// doesn't use; the app's gallery path never launches one.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
