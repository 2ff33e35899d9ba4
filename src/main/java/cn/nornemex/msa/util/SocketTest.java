/*
 * Console driver for SocketClient. It connects, then reads commands from standard input in a loop:
 * "03" calls send_04H, "06" calls send_06H, and any other input does nothing. Replies reach the
 * anonymous CallBack_Event, which logs them through GlobalUtil.Log. The client is closed after the
 * loop ends.
 */
package cn.nornemex.msa.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SocketTest {
    /**
     * One reader is shared across calls so that input it has already buffered is not lost between
     * prompts.
     */
    private static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) {
        // 打印服务器的回复（无回调时收到回复会使接收线程异常退出）
        SocketClient sc = new SocketClient(new CallBack_Event() {
            // Both error callbacks are left empty, so socket errors produce no output here.
            public void socketError(int state) {
            }
            public void socketReceiveData(String command, String rtn, int rtncode, String param) {
                GlobalUtil.Log("-----socketReceiveData-----", command + "," + rtncode + "," + param);
            }
            public void socketReceiveData(int sendSequence, int rtncode, String errMsg) {
                GlobalUtil.Log("-----socketReceiveData-----", errMsg + "," + sendSequence);
            }
            public void socketError(int state, int sendSequence, SocketClient sc) {
            }
        });
        sc.connect();
        String str = readString("请输入命令：");
        // readString returns null at end of input or after an IOException, which also ends the
        // loop.
        while (str != null && !str.equals("exit")){
            
            // Input "03" goes through send_04H, not a 03-named method.
            if(str.equals("03")){
                sc.send_04H(0,"III");
            }
            if(str.equals("06")){
                sc.send_06H("050101121000011");
            }
            
            str = readString("请输入命令：");
            
        }
        // Reached after "exit" is entered or standard input ends.
        sc.close();
    }
    
    /**
     * Logs the prompt through GlobalUtil.Log instead of printing it, then blocks for one line; on
     * an IOException the stack trace is printed and null is returned.
     */
    public static  String readString(String prompt){
        BufferedReader br = STDIN;
        String str=null;
        GlobalUtil.Log("-----readString-----", prompt);
        try {
            str = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;   
    }
}
