package com.privovio.community.page.postdetail.replyholder

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.model.postdetail.IReplyView
import com.privovio.community.style.forum.detail.reply.ReplyCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.postdetail.Reply
import java.lang.ref.WeakReference

/**
 * 影音回覆：文字回覆的卡片，點播放區以系統播放器開啟影片
 */
class ReplyVideoViewHolder(
    view: View,
    style: ReplyCardStyle,
    requestManager: RequestManager,
    iTimeFormat: TimeFormat,
    iReplyView: WeakReference<IReplyView>
) : ReplyTextViewHolder(view, style, requestManager, iTimeFormat, iReplyView) {

    override fun onBind(data: Reply) {
        // The text card fields are bound first; only the play area is added on top.
        super.onBind(data)
        itemView.findViewById<View>(R.id.video_play_container_frameLayout).run {
            setBackgroundColor(Color.BLACK)
            setOnClickListener {
                // When the reply has no video or no video url, the tap does nothing.
                data.message.video?.videoUrl?.let { url ->
                    context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))
                }
            }
        }
    }
}
