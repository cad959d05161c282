/*
 * Holds a class-page reply: a result code and a query whose msg carries one entry per feature plus
 * a count. This code only stores the values it is given. getShowApp picks the features whose
 * isshow is 1, in a fixed order, and AppBean.getInfo maps a feature's title to a description line.
 */
package net.calririo.entities;

import java.util.ArrayList;

public class ClassData {

    private int result;
    private QueryBean query;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public QueryBean getQuery() {
        return query;
    }

    public void setQuery(QueryBean query) {
        this.query = query;
    }

    /**
     * Wraps a single msg object, so here the reply's query is an object, not a list as in
     * CommentData.
     */
    public static class QueryBean {

        private MsgBean msg;

        public MsgBean getMsg() {
            return msg;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        public static class MsgBean {

            /**
             * chenz : {"type":"chenz","isshow":1,"title":"成长记录"}
             * notice : {"type":"notice","isshow":1,"title":"班级通知"}
             * photo : {"type":"photo","isshow":1,"title":"班级相册"}
             * commone : {"type":"commone","isshow":1,"title":"老师评语"}
             * animation : {"type":"animation","isshow":1,"title":"主题活动"}
             * Task : {"type":"Task","isshow":0,"title":"作业"}
             * count : 0
             */

            private AppBean chenz;
            private AppBean notice;
            private AppBean photo;
            private AppBean commone;
            private AppBean animation;
            /**
             * The capitalised field name matches the Task key in the sample above.
             */
            private AppBean Task;
            /**
             * count sits beside the feature entries but getShowApp does not use it.
             */
            private int count;

            public AppBean getChenz() {
                return chenz;
            }

            public void setChenz(AppBean chenz) {
                this.chenz = chenz;
            }

            public AppBean getNotice() {
                return notice;
            }

            public void setNotice(AppBean notice) {
                this.notice = notice;
            }

            public AppBean getPhoto() {
                return photo;
            }

            public void setPhoto(AppBean photo) {
                this.photo = photo;
            }

            public AppBean getCommone() {
                return commone;
            }

            public void setCommone(AppBean commone) {
                this.commone = commone;
            }

            public AppBean getAnimation() {
                return animation;
            }

            public void setAnimation(AppBean animation) {
                this.animation = animation;
            }

            public AppBean getTask() {
                return Task;
            }

            public void setTask(AppBean Task) {
                this.Task = Task;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            /**
             * The order is chenz, animation, commone, notice, photo, Task, which differs from the
             * field order. With the sample above, every entry except Task has isshow 1, so five
             * entries come back and Task is left out. All six entries must be non-null, since each
             * is read without a check.
             */
            public ArrayList<AppBean> getShowApp() {
                ArrayList<AppBean> show = new ArrayList<>();
                if (chenz.isshow == 1)
                    show.add(chenz);
                if (animation.isshow == 1)
                    show.add(animation);
                if (commone.isshow == 1)
                    show.add(commone);
                if (notice.isshow == 1)
                    show.add(notice);
                if (photo.isshow == 1)
                    show.add(photo);
                if (Task.isshow == 1)
                    show.add(Task);
                return show;
            }

            /**
             * One feature entry; in the sample, type repeats the key under which the entry sits in
             * msg.
             */
            public static class AppBean {
                /**
                 * type : chenz
                 * isshow : 1
                 * title : 成长记录
                 */

                private String type;
                private String title;
                /**
                 * tag and iconUrl do not appear in the sample entries, so they stay null unless
                 * set.
                 */
                private String tag;
                private String iconUrl;
                /**
                 * Only the value 1 counts as shown in getShowApp; 0 or any other value leaves the
                 * entry out.
                 */
                private int isshow;

                public int getIsshow() {
                    return isshow;
                }

                public void setIsshow(int isshow) {
                    this.isshow = isshow;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public String getTitle() {
                    return title;
                }


                /**
                 * Four titles map to a description line. Any other title, such as those of the
                 * animation and Task entries in the sample, returns an empty string. A null title
                 * throws NullPointerException, since a switch on a String dereferences it.
                 */
                public String getInfo() {
                    String info = "";
                    switch (title) {
                        case "成长记录":
                            info = "宝贝成长记录，记录家园生活";
                            break;
                        case "班级通知":
                            info = "班级老师的通知，点开发布通知";
                            break;
                        case "班级相册":
                            info = "主题活动的相册分享";
                            break;
                        case "老师评语":
                            info = "在这里可以查看老师发布的评语";
                            break;
                    }
                    return info;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getIconUrl() {
                    return iconUrl;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }
            }
        }
    }
}
