package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment base that keeps its host at hand as a Context and lets subclasses pad their root view.
 */
public class ContextFragment extends Fragment
{
  public Context context;
  public FragmentActivity activity;

  @Override
  public void onAttach(@NonNull Context context)
  {
    super.onAttach(context);
    this.context = context;
    activity = getActivity();
  }

  public void setContentPadding(int left, int top, int right, int bottom)
  {
    getView().setPadding(left, top, right, bottom);
  }
}
