/*
 * Handles one socket message type. handleMessage() picks an action from the stored msgType. Two
 * types pass the decoded body text to the SDK controller, two more set report flags, and any other
 * type clears the stored socket data for that type.
 */
package socket;

import com.zalnovio.sdk.bean.SocketReadData;
import com.zalnovio.sdk.util.SPUtils;
import com.zalnovio.sdk.util.SocketUtils;

import app.sdk.core.SdkController;
import app.socket.handler.BaseMessageHandler;

import java.nio.charset.StandardCharsets;

public final  class SocketMessageHandler extends BaseMessageHandler {

    /**
     * The constructor passes id to super but stores msgType here, and the switch below
     * dispatches on this stored value.
     */
    public final int msgType;
    public SocketMessageHandler(int id, int msgType) {
        super(id);
        this.msgType = msgType;
    }

    @Override
    public void handleMessage(SocketReadData readData) {

        switch (msgType) {
            case 10086:
                SdkController.notifyGameUserInfo(parseBody(readData));
                break;
            case 10087:
                SdkController.notifyGameConfig(parseBody(readData));
                break;
            case 10088:
                SPUtils.setNotNeedActiveReport();
                break;
            case 10089:
                SPUtils.setNoFirstStartReport();
                break;
            default:
                SPUtils.clearSocketData(msgType);
                break;
        }

    }


    /**
     * Header and body bytes are joined and run back through the message protocol parser to get the
     * body, which is decoded as UTF-8. A null message, a null body or an empty body each give an
     * empty string.
     */
    public final String parseBody(SocketReadData readMessageBean) {
        if (readMessageBean == null) {
            return "";
        }
        byte[] headerData = readMessageBean.getHeaderData();
        byte[] bodyBytes = readMessageBean.getBodyBytes();

        byte[] bytes = SocketUtils.concatBytes(headerData, bodyBytes);
        byte[] body = SocketUtils.parseMsgProtocol(bytes).getBody();
        if (body != null) {
            if (body.length > 0) {
                return new String(body, StandardCharsets.UTF_8);
            }
        }
        return "";
    }






}
