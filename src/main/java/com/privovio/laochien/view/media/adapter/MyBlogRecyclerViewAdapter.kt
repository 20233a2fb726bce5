/*
 * Shows a list of LaochienBlog entries as rows inflated from row_blog and reports taps through
 * clickEvent. Assigning datas goes through the observing delegate, whose block calls
 * notifyDataSetChanged so every row is bound again. onBindViewHolder passes each item to
 * ViewHolder.setData, which fills the picture, title, view count, date and tags. It then sets the
 * read look, a grey title plus a visible mask, from isClicked. Subscribers to clickEvent receive
 * the tapped LaochienBlog itself.
 */
package com.privovio.laochien.view.media.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.extension.thousandFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.model.LaochienBlog
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.getResString
import com.privovio.laochien.utils.GlideUtils
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import unnamed.observing

class MyBlogRecyclerViewAdapter(
    mValues: List<LaochienBlog>
) : RecyclerView.Adapter<MyBlogRecyclerViewAdapter.ViewHolder>() {
    var datas: List<LaochienBlog> by observing(mValues) {
        notifyDataSetChanged()
    }
    /**
     * A PublishSubject does not replay, so taps made while nothing is subscribed never reach later
     * subscribers.
     */
    val clickEvent: PublishSubject<LaochienBlog> = PublishSubject.create<LaochienBlog>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_blog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = datas[position]
        holder.setData(item)
        // Both branches set the title colour and the mask, since a recycled row keeps whatever
        // look its previous item left.
        if (item.isClicked) {
            holder.itemView.findViewById<TextView>(R.id.title_textView)
                .setTextColor(getResColor(R.color.gray_9f9f9f))
            holder.itemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.title_textView)
                .setTextColor(Color.WHITE)
            holder.itemView.findViewById<View>(R.id.mask).visibility = View.GONE
        }
        // The listener captures item rather than position, so it emits the blog that was bound. It
        // dims this row at once, without waiting for a rebind.
        holder.itemView.setOnClickListener {
            clickEvent.onNext(item)
            holder.itemView.findViewById<TextView>(R.id.title_textView)
                .setTextColor(getResColor(R.color.gray_9f9f9f))
            holder.itemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = datas.size
    inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        @SuppressLint("SetTextI18n")
        fun setData(laochienBlog: LaochienBlog) {

            val blog = laochienBlog.blog

            GlideUtils.loadPicture(
                context = mView.context,
                imageView = mView.findViewById(R.id.thumbnail_imageView),
                url = blog.imagePath
            )
            mView.findViewById<TextView>(R.id.title_textView).text = blog.title
            mView.findViewById<TextView>(R.id.viewCount_textView).text =
                getResString(R.string.view_count_text)!!
                    .format(String.thousandFormat(blog.viewCount))
            // The weekday is formatted in the Taiwan locale and only its final character is kept,
            // so a day name such as 週三 turns the pattern below into MM/dd(三)HH:mm.
            val weekDay = blog.created
                .formatString("E", Locale.TAIWAN)
            val lastChar = weekDay.last()
            mView.findViewById<TextView>(R.id.dateTime_textView).text =
                blog.created.formatString("MM/dd($lastChar)HH:mm")

            //設定 blog tag
            if (laochienBlog.tagContainer.isEmpty()) {
                mView.findViewById<LinearLayout>(R.id.linearLayout_tagContainer).visibility =
                    View.GONE
            } else {
                mView.findViewById<LinearLayout>(R.id.linearLayout_tagContainer).visibility =
                    View.VISIBLE
                val content = StringBuilder()
                // The crown is hidden first so a recycled row does not keep it from an earlier VIP
                // blog.
                mView.findViewById<ImageView>(R.id.iv_crown).visibility = View.GONE
                // Text is built only when both VIP and LAOCHIEN are present. A non-empty set that
                // lacks either one leaves the container visible with empty text.
                if (laochienBlog.tagContainer.contains(LaochienBlog.Tag.VIP) &&
                    laochienBlog.tagContainer.contains(LaochienBlog.Tag.LAOCHIEN)
                ) {
                    content.append(mView.context.getString(R.string.vip_article_tag)+"/")
                    mView.findViewById<ImageView>(R.id.iv_crown).visibility = View.VISIBLE
                    content.append(mView.context.getString(R.string.laochien_article_tag)+"/")
                }
                // Each label was appended with a trailing slash, so two labels A and B give
                // "A/B/", and dropping the last character gives "A/B". An empty builder stays
                // empty.
                val occurrence = content
                    .toString()
                    .dropLast(1)
                mView.findViewById<TextView>(R.id.textView_blogTag).text = occurrence
            }
        }
    }
}
