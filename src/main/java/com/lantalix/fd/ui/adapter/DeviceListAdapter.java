/*
 * Backs a list of discovered devices, binding each DeviceInfo to a row that shows a type icon, a
 * display name and an IP address. setDeviceList replaces the whole list, and clearList empties it
 * along with the expand state; both refresh the list. Tapping a row's arrow opens or closes that
 * row's action panel. The open state is tracked per MAC address in deployMap, and at most one
 * panel is open at a time. The panel's buttons open DeviceDetailDialog or DeviceRemarkDialog for
 * that row's device, and a remark saved through the dialog is written onto the same DeviceInfo.
 */
package com.lantalix.fd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.common.interfaces.OnRemarkListener;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.ui.view.DeviceDetailDialog;
import com.lantalix.fd.ui.view.DeviceRemarkDialog;
import com.lantalix.fd.utils.StringUtil;
import com.lantalix.fd.utils.LormedexApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {

    private static final String TAG = DeviceListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;

    private List<DeviceInfo> deviceList;
    /**
     * Expand state keyed by MAC address, where true means the row's action panel is open. A MAC
     * that is absent counts as closed, and the toggle logic in getView never leaves more than one
     * key in the map.
     */
    private Map<String, Boolean> deployMap;

    public DeviceListAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceList = new ArrayList<>();
        deployMap = new HashMap<>();
    }

    public void clearList() {
        deviceList.clear();
        // The expand state is dropped too, so a repopulated list starts with every panel closed.
        deployMap.clear();
        this.notifyDataSetChanged();
    }

    public void setDeviceList(List<DeviceInfo> list) {
        deviceList.clear();
        // The caller's entries are copied into the adapter's own list, so later changes to the
        // caller's list are not shown until setDeviceList runs again.
        deviceList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a device and change when the list
        // is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a view is inflated and its children are looked up only once, and
        // later binds reuse the holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_device_list, null);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.device_type_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.device_name_text);
            holder.ipText = (TextView) convertView.findViewById(R.id.device_ip_text);
            holder.operateImage = (ImageView) convertView.findViewById(R.id.arrow_image);
            holder.dividerLine = convertView.findViewById(R.id.device_divider_line);
            holder.operateLayout = (RelativeLayout) convertView.findViewById(R.id.device_operate_layout);
            holder.detailBtn = (TextView) convertView.findViewById(R.id.device_detail_btn);
            holder.remarkBtn = (TextView) convertView.findViewById(R.id.device_remark_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder is rebound on every call, and the click listeners below read holder.info only
        // when clicked. A recycled row therefore always acts on the device it currently shows.
        holder.position = position;
        holder.info = deviceList.get(holder.position);
        holder.typeImage.setImageResource(LormedexApUtil.getDeviceType(holder.info.getDevicety()));
        holder.nameText.setText(getDeviceName(holder.info));
        holder.ipText.setText(holder.info.getIpAddr());

        // The panel and the divider are mutually exclusive: an open panel hides the divider line,
        // and a closed one shows it.
        boolean flag = isDeploy(holder.info.getMacAddr());
        if (flag) {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.operateLayout.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        holder.operateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mac = holder.info.getMacAddr();
                boolean flag;
                // A known MAC just flips its stored state. An unknown MAC means another row or
                // none was open, so the map is cleared and this row opens. For example, with row A
                // open, tapping B's arrow leaves only B mapped to true.
                if (deployMap.containsKey(mac)) {
                    flag = !deployMap.get(mac);
                } else {
                    // only one item can be expanded at a time
                    deployMap.clear();
                    flag = true;
                }
                deployMap.put(mac, flag);
                if (flag) {
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.dividerLine.setVisibility(View.GONE);
                    // Opening may have closed another row by clearing the map, so the whole list
                    // is redrawn. Closing affects only this row, so updating its views directly is
                    // enough.
                    DeviceListAdapter.this.notifyDataSetChanged();
                } else {
                    holder.operateLayout.setVisibility(View.GONE);
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetailDialog dialog = new DeviceDetailDialog(mContext);
                dialog.showDialog(holder.info);
            }
        });

        holder.remarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRemark(holder.info);
            }
        });
        return convertView;
    }

    /**
     * The listener writes the new remark onto the same DeviceInfo held in deviceList and then
     * refreshes, so getDeviceName picks the remark up when the row is redrawn.
     */
    private void addRemark(final DeviceInfo info) {
        DeviceRemarkDialog dialog = new DeviceRemarkDialog(mContext);
        dialog.setOnRemarkListener(new OnRemarkListener() {
            @Override
            public void onRemark(String remark, Object o) {
                info.setRemark(remark);
                DeviceListAdapter.this.notifyDataSetChanged();
            }
        });
        dialog.showDialog(info);
    }

    private boolean isDeploy(String mac) {
        // A MAC with no entry reads as closed, and the containsKey check avoids unboxing a null
        // from get.
        return deployMap.containsKey(mac) ? deployMap.get(mac) : false;
    }

    /**
     * Display names are chosen in this order: remark, then vendor, then the generic string
     * resource. For example, a device with a vendor but no remark shows its vendor.
     */
    private String getDeviceName(DeviceInfo info) {
        if (StringUtil.isNotNull(info.getRemark())) {
            return info.getRemark();
        }
        if (StringUtil.isNotNull(info.getVendor())) {
            return info.getVendor();
        }
        return mContext.getString(R.string.device_name_text);
    }

    class ViewHolder {
        int position;
        ImageView typeImage, operateImage;
        TextView nameText, ipText, detailBtn, remarkBtn;
        View dividerLine;
        RelativeLayout operateLayout;
        DeviceInfo info;
    }
}
