/*
 * Shows a horizontal strip of templates next to the photo being edited and turns taps on it into
 * actions. When a resource flag is set, a background task loads local templates and fills the
 * adapter with an optional null entry, the photo path, then the templates. In some configurations
 * a signed GET then inserts remote templates into the same list. One click listener routes taps:
 * index 0 opens a template fragment, index 1 clears the selection, and later indices toggle
 * selection and then pass the template to the listener, start the payment screen, or check the
 * resource on the server before adding it as a sticker.
 */
package com.belribex.lolicam;

import android.support.v7.widget.SimpleItemAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.LocalTemplateInfo;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.ResourceInfo;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemplateSelectFragment extends BaseFragment {
  /**
   * Stays null unless R.bool.q is true, in which case no click handling is attached.
   */
  ImagePickerAdapter adapter;
  OnTemplateSelectListener listener;
  /**
   * Cached after the first tap on index 0 so later taps only show it again.
   */
  TemplateFragment localFragment;
  private String photoPath = "";
  RecyclerView recyclerView;
  /**
   * Recomputed by refreshProState before each template decision, so a purchase made elsewhere is
   * seen on the next tap.
   */
  boolean isPro;

  /**
   * The path is stored in the arguments under "photoPath", which onCreateView reads back, so the
   * fragment should be created through this method rather than the bare constructor.
   */
  public static TemplateSelectFragment newInstance(String paramString) {
    TemplateSelectFragment localTemplateSelectFragment = new TemplateSelectFragment();
    Bundle localBundle = new Bundle();
    localBundle.putString("photoPath", paramString);
    localTemplateSelectFragment.setArguments(localBundle);
    return localTemplateSelectFragment;
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
    View localView = paramLayoutInflater.inflate(R.layout.bj, paramViewGroup, false);
    recyclerView = (RecyclerView) localView.findViewById(R.id.i4);
    LinearLayoutManager localLinearLayoutManager = new LinearLayoutManager(getActivity());
    localLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(localLinearLayoutManager);
    // With change animations off, the notifyItemChanged calls used for selection redraw the item
    // in place.
    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }
    // getArguments is dereferenced directly, so it must be non-null, as it is when newInstance
    // created the fragment.
    photoPath = getArguments().getString("photoPath");

    if (LoliCamApplication.instance.getResources().getBoolean(R.bool.q)) {
      adapter = new ImagePickerAdapter(getActivity());
      recyclerView.setAdapter(adapter);
      // Both spacings are converted from dp to pixels so the gaps scale with screen density.
      int i = DensityUtil.dpToPx(getActivity(), 10.0f);
      int k = DensityUtil.dpToPx(getActivity(), 5.0f);
      recyclerView.addItemDecoration(new SpaceItemDecoration(k, 0, k, 0, i, i));
      // The load is asynchronous, so the adapter is empty until onPostExecute sets its data.
      new LoadTemplatesTask().execute();
    }
    if (adapter != null) {
      adapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
        @Override
        public final void onItemClick(int index) {
          // A tap arriving after the fragment has detached would have no activity to use, so it is
          // ignored.
          if (getActivity() == null) {
            return;
          }
          // The tapped index is scrolled toward the middle of the strip, with 70dp converted to
          // pixels passed along.
          ItemSizeHelper.scrollToCenter(recyclerView, index, DensityUtil.dpToPx(getActivity(), 70.0F));

          if (index == 0) { // 模板商店
            // If isImageCacheEnabled is false, a short R.string.db toast is shown and the fragment
            // is not opened.
            if (!LoliCamApplication.isImageCacheEnabled()) {
              EventTracker2.onEvent(getActivity(), "edit_more_template_click", "无网络");
              Context context = getActivity();
              Toast.makeText(context, context.getString(R.string.db), Toast.LENGTH_SHORT).show();
              return;
            }
            EventTracker2.onEvent(getActivity(), "edit_more_template_click", "有网络");
            // A flag value of 1 is reset by writing 0 under newTemplateFlagKey, and item 0 is
            // redrawn so its look follows the new value.
            if (AppPrefs.newTemplateFlag == 1) {
              AppPrefs.putLong(getActivity(), AppPrefs.newTemplateFlagKey, 0L);
              adapter.notifyItemChanged(0);
            }
            ((CutpasteActivity) getActivity()).refreshBadgeVisibility();
            // On the first open, a fragment already registered under this tag is reused and shown
            // before a new one is added. Later opens only show the cached instance.
            if (localFragment == null) {
              String name = TemplateFragment.class.getName();
              localFragment = ((TemplateFragment) findFragment(name));
              if (localFragment == null) {
                localFragment = new TemplateFragment();
                addFragment(localFragment, R.id.dp, name);
              } else {
                showFragment(localFragment, 0, 0);
              }
            } else {
              showFragment(localFragment, 0, 0);
            }
            return;
          }
          if (adapter == null) {
            return;
          }
          // Index 1 holds the photo path. Selecting it redraws the old and new items and calls
          // onSelectionCleared only on a real change: with item 4 selected, a tap on 1 redraws 4
          // and 1 and notifies once, while a second tap on 1 does nothing.
          if (index == 1) {
            int oldPosition = adapter.selectedPosition;
            adapter.selectedPosition = index;
            boolean changed = false;
            if (oldPosition != index) {
              if (oldPosition != -1) {
                adapter.notifyItemChanged(oldPosition);
              }
              adapter.notifyItemChanged(index);
              changed = true;
            }
            if (changed) {
              if (listener != null) {
                listener.onSelectionCleared();
              }
            }
            return;
          }
          // Every index above 1 is cast to BelribexMuban, so the list must hold templates from
          // there on.
          BelribexMuban localBelribexMuban = (BelribexMuban) adapter.getItem(index);
          boolean selected = true;
          // Selection only toggles when showLock is set or the file path is local. A remote
          // template with showLock false is never marked selected, but selected stays true, so the
          // tap still proceeds.
          if (adapter.showLock || !localBelribexMuban.getFilePath().startsWith("http")) {
            int oldPosition = adapter.selectedPosition;
            if (oldPosition != index) {
              adapter.selectedPosition = index;
              if (oldPosition != -1) {
                adapter.notifyItemChanged(oldPosition);
              }
              adapter.notifyItemChanged(index);
            } else {
              // tapping the selected template again deselects it
              adapter.selectedPosition = -1;
              adapter.notifyItemChanged(index);
              selected = false;
            }
          }
          if (selected) {
            refreshProState();

            // A non-pro tap on a remote template never reaches the listener. Either group branch
            // may start PaymentActivity, otherwise only the event is logged.
            if ((!isPro) && (localBelribexMuban.getFilePath().startsWith("http"))) {
              if (MembershipUtil.isNewIntroGroup(getContext())) {
                EventTracker2.onEvent(getContext(), "edit_click_local_realtime_template", "to_pro_" + localBelribexMuban.getId());
                EventTracker2.onEvent(getContext(), "pro_new_introduction", "从本地实时模板");

                PaymentActivity.startWithAnim(getActivity(), "从本地实时模板");
                return;
              } else {
                EventTracker2.onEvent(getContext(), "edit_click_local_realtimel_template", "2_to_pro" + localBelribexMuban.getId());
                if (MembershipUtil.isLongIntroNewGroup(getContext())) {
                  EventTracker2.onEvent(getContext(), "pro_long_introduction_new", "从本地实时模板");
                  PaymentActivity.startWithAnim(getActivity(), "从本地实时模板");
                  return;
                }
                return;
              }
            }
            // Pro users with a remote template get a server check and a sticker add; the listener
            // is not called on this path.
            if ((isPro) && (localBelribexMuban.getFilePath().startsWith("http"))) {
              if (!LoliCamApplication.isImageCacheEnabled()) {
                Context context = getContext();
                Toast.makeText(context, context.getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                return;
              }

              final String filePath = localBelribexMuban.getFilePath();
              final String id = localBelribexMuban.getId();
              // The result arrives in a callback, so the toast and sticker add below happen after
              // this method has returned.
              checkResourceStatus(id, new HttpCallback() {
                @Override
                public final void onSuccess(Object response) {
                  ResourceInfo localObject = null;
                  String str = (String) response;
                  try {
                    localObject = JsonParser.parse(str, ResourceInfo.class);
                  } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + str);
                  }
                  // Only an enabled value of exactly "1" counts as available. A null response,
                  // null data or any other value shows the R.string.ev toast instead.
                  if (localObject == null || localObject.getData() == null || !"1".equals(localObject.getData().getEnabled())) {
                    Context ctx = getContext();
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.ev), Toast.LENGTH_SHORT).show();
                    return;
                  } else {
                    if (MembershipUtil.isNewIntroGroup(getContext())) {
                      // 上报模板使用
                      List<ResStat> statList = new ArrayList<ResStat>();
                      ResStat stat = new ResStat();
                      stat.setType("use");
                      stat.setTid(localBelribexMuban.getId());
                      statList.add(stat);
                      ResStatReporter.report(statList);
                    }

                    if (MembershipUtil.isNewIntroGroup(getContext())) {
                      EventTracker2.onEvent(getContext(), "edit_click_local_realtime_template", "to_use_" + localBelribexMuban.getId());
                    } else {
                      EventTracker2.onEvent(getContext(), "edit_click_local_realtimel_template", "2_to_use_" + localBelribexMuban.getId());
                    }

                    // The sticker is added from the remote file path captured before the request,
                    // not from the refreshed adapter item.
                    StickerStore.add(getActivity(), filePath, localBelribexMuban.getId());
                    new ActionReporter(getActivity()).report("use", "rtimetemplate", localBelribexMuban.getId()).send();
                  }
                }

                @Override
                public final void onError(Exception exception) {
                }
              });
              return;
            }

            // Local templates are handed to the listener and a "localtemplate" use is reported.
            // With no listener registered, nothing happens.
            if (listener != null) {
              listener.onTemplateChosen(localBelribexMuban);
              new ActionReporter(getActivity()).report("use", "localtemplate", localBelribexMuban.getId()).send();
              return;
            }
          } else if (listener != null) {
            listener.onSelectionCleared();
          }
        }
      };
    }
    // Sets isPro once up front, even when the adapter was not created.
    refreshProState();
    return localView;
  }

  /**
   * UserPrefs.isProUser gets one boolean and two string resources, so the result depends on
   * resource configuration as well as stored state.
   */
  final void refreshProState() {
    isPro = UserPrefs.isProUser(getContext(), getContext().getResources().getBoolean(R.bool.h),
        getContext().getResources().getString(R.string.as), getContext().getResources().getString(R.string.au));
  }

  /**
   * Sends a POST naming the template id with fixed "osid" "2" and "type" "1". The server's JSON
   * answer goes to the callback, which parses it as ResourceInfo.
   */
  private void checkResourceStatus(String paramString, HttpCallback paramHttpCallback) {
    String url = ApiConfig.baseUrl + "lolicam/checkResourceStatus.php";
    String ts = TimeUtil.currentTimestamp();
    Map<String, String> params = new HashMap<String, String>();
    params.put("appId", ApiConfig.appId);
    // The sign is the MD5 of appId, ts and appSecret concatenated. The same ts is sent alongside it,
    // so both sides hash identical input.
    params.put("sign", SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret));
    params.put("ts", ts);
    params.put("appversion", LoliCamApplication.getAppVersion());
    params.put("osid", "2");
    params.put("id", paramString);
    params.put("type", "1");
    // Called after the fixed keys are set, so any shared parameters join the same map before the
    // POST.
    ApiConfig.addCommonParams(params);
    ApiConfig.post(url, params, paramHttpCallback);
  }

  /**
   * Rebinding every item lets visible text pick up strings for the new locale.
   */
  @Override
  public final void applyLocale(Locale locale) {
    super.applyLocale(locale);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * onTemplateChosen gets a local template to apply; onSelectionCleared means no template is
   * applied any more.
   */
  public interface OnTemplateSelectListener {
    void onSelectionCleared();

    void onTemplateChosen(BelribexMuban paramBelribexMuban);
  }

  /**
   * Loads templates off the main thread in doInBackground and builds the adapter list in
   * onPostExecute on the main thread.
   */
  final class LoadTemplatesTask extends AsyncTask {
    private LoadTemplatesTask() {
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
      List<BelribexMuban> localList = (List) paramObject;
      // An empty or null result leaves the adapter empty and skips the remote fetch as well.
      if ((getActivity() == null)
          || (localList == null) || (localList.isEmpty())) {
        return;
      }
      List<Object> localArrayList = new ArrayList<Object>();
      // The null entry takes index 0, the slot the click listener handles as its first special
      // position.
      if ((LoliCamApplication.instance.getResources().getBoolean(R.bool.j))) {
        localArrayList.add(null);
      }
      localArrayList.add(photoPath);
      localArrayList.addAll(localList);
      adapter.setData(localArrayList, true);
      // Only builds whose package name equals this value fetch this list. Other builds fetch the
      // list below only for the intro group.
      if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
        String url = ApiConfig.baseUrl + "sphoto/getLocalTemplate.php";
        String ts = TimeUtil.currentTimestamp();
        // Signed the same way as checkResourceStatus, but sent as GET query parameters.
        String str = url + "?appId=" + ApiConfig.appId + "&sign=" + SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret)
            + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2";
        ApiConfig.get(str, new HttpCallback() {
          @Override
          public final void onSuccess(Object paramObject) {
            LocalTemplateInfo localObject = null;
            String str = (String) paramObject;
            try {
              localObject = JsonParser.parse(str, LocalTemplateInfo.class);
            } catch (Exception e) {
              throw new IllegalArgumentException("Illegal JSON: " + str);
            }

            if ((localObject == null) || (localObject.getData() == null)) {
              return;
            }
            List<LocalTemplateInfo.TemplateSphoto> list = localObject.getData();
            if ((list == null) || (list.size() <= 0)) {
              return;
            }

            if (adapter != null) {
              // Remote templates go in starting at index 2, or at 0 when the list has at most one
              // item. For example [null, photo, A, B] with X, Y becomes [null, photo, X, Y, A, B].
              int position = 0;
              List items = adapter.items;
              if (items.size() > 1) {
                position = 2;
              }
              for (LocalTemplateInfo.TemplateSphoto sphoto : list) {
                BelribexMuban muban = new BelribexMuban();
                muban.setId(sphoto.getTemplateId());
                muban.setPhotoPath(sphoto.getImage());
                muban.setFilePath(sphoto.getZipurl());
                // The adapter's own list is changed directly, so one notifyDataSetChanged
                // afterwards updates the whole strip.
                items.add(position, muban);
                position++;
              }
              adapter.notifyDataSetChanged();
            }
          }

          @Override
          public final void onError(Exception exception) {
          }
        });
      } else if (MembershipUtil.isNewIntroGroup(getContext()))  {
        String url = ApiConfig.baseUrl + "lolicam/getLocalTemplateList.php";
        String ts = TimeUtil.currentTimestamp();
        String str = url + "?appId=" + ApiConfig.appId + "&sign=" + SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret)
            + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2";
        ApiConfig.get(str, new HttpCallback() {
          @Override
          public final void onSuccess(Object paramObject) {
            LocalTemplateInfo localObject = null;
            String str = (String) paramObject;
            try {
              localObject = JsonParser.parse(str, LocalTemplateInfo.class);
            } catch (Exception e) {
              throw new IllegalArgumentException("Illegal JSON: " + str);
            }

            if ((localObject == null) || (localObject.getData() == null)) {
              return;
            }
            List<LocalTemplateInfo.TemplateSphoto> list = localObject.getData();
            if ((list == null) || (list.size() <= 0)) {
              return;
            }

            if (adapter != null) {
              int position = 0;
              List items = adapter.items;
              // Same insert point rule: index 2 once the list holds more than one item.
              if (items.size() > 1) {
                position = 2;
              }
              for (LocalTemplateInfo.TemplateSphoto sphoto : list) {
                BelribexMuban muban = new BelribexMuban();
                muban.setId(sphoto.getTemplateId());
                muban.setPhotoPath(sphoto.getImage());
                muban.setFilePath(sphoto.getZipurl());
                items.add(position, muban);
                position++;
              }
              adapter.notifyDataSetChanged();
            }
          }

          @Override
          public final void onError(Exception exception) {
          }
        });
      }
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(Object[] arg1) {
      // A null return makes onPostExecute stop without touching the adapter.
      if (getActivity() == null) {
        return null;
      }
      return LocalTemplateLoader.load(getActivity());
    }
  }
}
