/*
 * Binds a list of reply JSON objects to rows for XianmoBBSContentActivity. Each row shows the
 * author, the message rendered from HTML with remote images and custom tags, and a formatted reply
 * time. Rows are recycled, with a ReplyViewHolder stored in each row view's tag.
 */
package com.eldato.bbs;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pokercity.xianmoOL.mi.R;

import java.util.List;

import org.json.JSONObject;

final class CatNewsReplyAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List replies;
    final XianmoBBSContentActivity contentView;

    public CatNewsReplyAdapter(XianmoBBSContentActivity view, List list) {
        super();
        contentView = view;
        replies = list;
        inflater = LayoutInflater.from(view);
    }

    public int getCount()
    {
        // A null list counts as empty.
        return replies != null ? replies.size() : 0;
    }

    public Object getItem(int i)
    {
        return replies != null ? replies.get(i) : null;
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        ReplyViewHolder holder = null;
        // New rows are inflated and get a holder; recycled rows reuse the holder kept in their
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_cat_news_item, null);
            holder = new ReplyViewHolder(contentView);
            view.setTag(holder);
        } else {
            holder = (ReplyViewHolder)view.getTag();
        }

        // odd rows get a translucent dark background
        if(i%2 != 0){
            view.setBackgroundColor(0x4E000000);
        }
        else{
            view.setBackgroundColor(0x00000000);
        }

        // The view lookups run on every call, so a recycled holder is rebound to the current row's
        // views.
        holder.nameView = (TextView)view.findViewById(R.id.text_reply_name);
        holder.contentView = (TextView)view.findViewById(R.id.text_reply_content);
        holder.timeView = (TextView)view.findViewById(R.id.text_reply_time);

        try{
            if(replies != null){
                // Elements must be JSONObject; any exception during binding is printed and the row
                // is returned with whatever text it already had.
                JSONObject jsonobject = (JSONObject)replies.get(i);
                if(jsonobject != null){
                    holder.nameView.setText(jsonobject.optString("author"));
                    String str = jsonobject.optString("message");
                    Spanned spanned = Html.fromHtml(str, 
                                                    new RemoteImageGetter(contentView, holder.contentView, new ReplyImageGetterFactory(this)),
                                                   new MyTagHandler(contentView));
                    holder.contentView.setText(spanned);
                    // Dateline is in seconds, so 1500000000 becomes 1500000000000 ms before
                    // formatting.
                    holder.timeView.setText("回复时间： " + DateUtils.format(jsonobject.optLong("dateline") * 1000L));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return view;

    }
}
