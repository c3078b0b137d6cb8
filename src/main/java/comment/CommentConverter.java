/*
 * Maps server comment and reply records into view models for display. It copies ids, counts and
 * like state, and formats names, times and reply text through MessageTextUtils. Each method
 * produces one view model per input record, in input order.
 */
package comment;

import BELNONOR.CommentInfo;
import BELNONOR.ReplyInfo;

import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewModel;

import java.util.ArrayList;

public class CommentConverter {

    /**
     * Returns null rather than an empty list for null or empty input, so callers must null-check
     * the result.
     */
    public static ArrayList<CommentViewModel> toCommentList(ArrayList<CommentInfo> input) {
        if (input == null || input.isEmpty())
            return null;

        ArrayList<CommentViewModel> list = new ArrayList<CommentViewModel>(input.size());
        for (CommentInfo ac : input) {
            CommentViewModel cm = new CommentViewModel();
            cm.commentId = ac.commentId;
            cm.nickname = MessageTextUtils.getNameOrAnonymous(ac.nickName);
            cm.avatarUrl = ac.avatarUrl;
            cm.content = ac.content;
            cm.createTime = MessageTextUtils.formatRelativeTime(ac.createTime);
            cm.likeCount = ac.likeCount;
            cm.liked = ac.liked;
            cm.replyCount = ac.replyCount;
            cm.userId = ac.userId;
            cm.userType = ac.userType;
            // only the first two replies are shown under a comment
            if (ac.replies != null && !ac.replies.isEmpty()) {
                // The first reply becomes replyText and the second becomes summary. A null entry
                // in either position leaves only that field unset, and the other is still filled.
                ReplyInfo ir = ac.replies.get(0);
                if (ir != null) {
                    cm.replyText = MessageTextUtils.buildReplySpannable(false, ir.nickName, ir.content, ir.replyToName);
                }
                if (ac.replies.size() > 1) {
                    ReplyInfo ir2 = ac.replies.get(1);
                    if (ir2 != null) {
                        cm.summary = MessageTextUtils.buildReplySpannable(false, ir2.nickName, ir2.content, ir2.replyToName);
                    }
                }
            }
            // Every record produces an entry, even one with no replies.
            list.add(cm);
        }
        return list;
    }

    /**
     * Uses the same null-for-empty rule as toCommentList. Each reply's content is combined with
     * the name it answers through buildReplyText.
     */
    public static ArrayList<CommentItemViewModel> toReplyList(ArrayList<ReplyInfo> input) {
        if (input == null || input.isEmpty())
            return null;

        ArrayList<CommentItemViewModel> list = new ArrayList<CommentItemViewModel>(input.size());
        for (ReplyInfo ir : input) {
            CommentItemViewModel vm = new CommentItemViewModel();
            vm.replyId = ir.replyId;
            vm.commentId = ir.commentId;
            vm.nickname = MessageTextUtils.getNameOrAnonymous(ir.nickName);
            vm.replyCount = ir.viewCount;
            vm.content = MessageTextUtils.buildReplyText(ir.content, ir.replyToName);
            vm.createTime = MessageTextUtils.formatRelativeTime(ir.createTime);
            vm.likeCount = ir.likeCount;
            vm.liked = ir.liked;
            vm.userId = ir.userId;
            vm.userType = ir.userType;
            list.add(vm);
        }
        return list;
    }


}
