/*
 * Part of the MSA back-end stand-in (see MsaServer): the OA pages on OAHost (port 20127), from
 * tables oa_proc_def, oa_act_def, oa_act_user and oa_task (data/mssql/40-addrnews.sql) and
 * THS_security_user. Lists are <RECORD> rows in GB2312, as NewsHandler's.
 * GET /OAList.aspx?user=<user name or mobile>&type=<1 waiting, 0 handled>&size=&page= -> that user's
 *     tasks, newest first: PROC_INS_ID, ACT_INS_ID, PROC_DEF_ID, ACT_DEF_ID, ASSIGN_ID, ASSIGN_DATE,
 *     OPER_NO, PROC_DEF_NAME, EMP_MOBILE, EMP_REAL_NAME (the assignee).
 * GET /OAFlowChart.aspx?mobile=&procInsId= -> the process instance's steps as an HTML table: who
 *     handled each step and when, and which step is waiting; empty for an unknown instance.
 * GET /OAUserList.aspx?mobile=&nextActId=&procInsId=&actInsId=&procDefId=&actDefId=&assignId= ->
 *     the people who may take step nextActId (empty: the step after actDefId in procDefId), the
 *     requester left out: title (name), num (user id).
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OAHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = NewsHandler.query(ex);
        Db db = MsaServer.current().db;
        StringBuilder b = new StringBuilder();
        try {
            if (path.equals("/OAList.aspx")) {
                int size = Integer.parseInt(q.getOrDefault("size", "20"));
                int page = Integer.parseInt(q.getOrDefault("page", "1"));
                String user = q.getOrDefault("user", "");
                for (Map<String, String> r : db.query(1, "select t.proc_ins_id, t.act_ins_id, a.proc_def_id,"
                        + " t.act_def_id, t.assign_id, t.assign_date, t.oper_no, p.name proc_def_name,"
                        + " u.user_mobile emp_mobile, u.user_name_display emp_real_name"
                        + " from oa_task t join oa_act_def a on a.act_def_id = t.act_def_id"
                        + " join oa_proc_def p on p.proc_def_id = a.proc_def_id join THS_security_user u on u.user_id = t.user_id"
                        + " where (u.user_name = ? or u.user_mobile = ?) and t.done = ?"
                        + " order by t.assign_date desc offset ? rows fetch next ? rows only",
                        user, user, "1".equals(q.get("type")) ? 0 : 1, (page - 1) * size, size)) {
                    b.append(NewsHandler.records(r, "PROC_INS_ID", "ACT_INS_ID", "PROC_DEF_ID", "ACT_DEF_ID",
                            "ASSIGN_ID", "ASSIGN_DATE", "OPER_NO", "PROC_DEF_NAME", "EMP_MOBILE", "EMP_REAL_NAME"));
                }
            } else if (path.equals("/OAFlowChart.aspx")) {
                List<Map<String, String>> steps = db.query(1, "select a.name, p.name proc_name, t.oper_no,"
                        + " u.user_name_display, t.assign_date, t.done from oa_act_def a"
                        + " join oa_proc_def p on p.proc_def_id = a.proc_def_id"
                        + " left join oa_task t on t.act_def_id = a.act_def_id and t.proc_ins_id = ?"
                        + " left join THS_security_user u on u.user_id = t.user_id"
                        + " where a.proc_def_id = (select max(d.proc_def_id) from oa_task x join oa_act_def d"
                        + " on d.act_def_id = x.act_def_id where x.proc_ins_id = ?) order by a.seq",
                        q.getOrDefault("procInsId", ""), q.getOrDefault("procInsId", ""));
                if (!steps.isEmpty()) {
                    b.append("<html><body><h3>").append(steps.get(0).get("PROC_NAME")).append("</h3><table border=\"1\">");
                    for (Map<String, String> s : steps) {
                        String state = s.get("DONE") == null ? "未到" : "1".equals(s.get("DONE")) ? "已办" : "办理中";
                        b.append("<tr><td>").append(s.get("NAME")).append("</td><td>").append(state).append("</td><td>")
                                .append(s.getOrDefault("USER_NAME_DISPLAY", "")).append("</td><td>")
                                .append(s.getOrDefault("ASSIGN_DATE", "")).append("</td></tr>");
                    }
                    b.append("</table></body></html>");
                }
            } else if (path.equals("/OAUserList.aspx")) {
                String next = q.getOrDefault("nextActId", "");
                if (next.isEmpty()) {
                    for (Map<String, String> r : db.query(1, "select n.act_def_id from oa_act_def a join oa_act_def n"
                            + " on n.proc_def_id = a.proc_def_id and n.seq = a.seq + 1"
                            + " where a.act_def_id = ? and a.proc_def_id = ?",
                            q.getOrDefault("actDefId", ""), q.getOrDefault("procDefId", ""))) {
                        next = r.get("ACT_DEF_ID");
                    }
                }
                for (Map<String, String> r : db.query(1, "select u.user_name_display title, u.user_id num"
                        + " from oa_act_user o join THS_security_user u on u.user_id = o.user_id"
                        + " where o.act_def_id = ? and u.user_mobile <> ? order by u.user_id",
                        next, q.getOrDefault("mobile", ""))) {
                    b.append(NewsHandler.records(r, "title", "num"));
                }
            } else {
                HttpSide.reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            HttpSide.reply(ex, 200, "text/plain; charset=GB2312", b.toString().getBytes(NewsHandler.GB2312));
        } catch (SQLException | NumberFormatException e) {
            HttpSide.reply(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
