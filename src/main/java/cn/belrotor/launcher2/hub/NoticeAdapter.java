/*
 * Binds a list of NoticeItem objects to push_msg_row views, each showing an icon, a title and a
 * description. Rows are recycled through a NoticeViewHolder kept in the view's tag. Icons load
 * through an ImageLoader keyed by URL. Read notices are drawn in grey and unread ones in black.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class NoticeAdapter extends BaseAdapter {
    
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * Created once per adapter in the constructor and shared by all rows.
     */
    private ImageLoader imageLoader;

    public NoticeAdapter(Context context, List data) {
        this.context = context;
        this.items = data;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids carry no meaning beyond the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // A new row is inflated and its child views are looked up only once; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_msg_row, null);
            holder = new NoticeViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.notice_image);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.content = (TextView) convertView.findViewById(R.id.notice_content);

            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        String url = ((NoticeItem)items.get(position)).getIconUrl();
        if (url != null) {
            // The icon's tag records which URL the row now shows; when there is no URL the tag and
            // drawable are both cleared, so a recycled row does not keep a previous notice's icon.
            holder.icon.setTag(url);
            imageLoader.display(url, holder.icon);
        } else {
            holder.icon.setTag(null);
            holder.icon.setImageDrawable(null);
        }

        // 如果已读，则显示灰色
        final String readFlag = ((NoticeItem)items.get(position)).getReadFlag();
        // The read flag must not be null; "1" gives grey text, and any other value, including "0",
        // gives black.
        if (readFlag.equals("1")) {
            holder.content.setTextColor(0xFF888888);
            holder.title.setTextColor(0xFF888888);
        } else {
            holder.content.setTextColor(0xFF000000);
            holder.title.setTextColor(0xFF000000);
        }

        ((TextView) holder.content).setText(((NoticeItem)items.get(position)).getDescription());
        ((TextView) holder.title).setText(((NoticeItem)items.get(position)).getTitle());
        ((TextView) holder.title).setSingleLine(true);
        return convertView;
    }
}
