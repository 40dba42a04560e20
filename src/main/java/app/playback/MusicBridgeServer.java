/*
 * Links the playback service to a bridge protocol. Incoming JSON is decoded into messages by type,
 * and outgoing messages are encoded with a shared Gson instance. Music command messages go to the
 * service's session manager as empty messages, and a successful connection makes the service push
 * its state.
 */
package app.playback;

import androidx.fragment.app.F_2;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;
import com.torlarex.dudu.commonBridge.warp.DuduBridgeServer;
import com.torlarex.dudu.commonBridge.warp.dcmusic.DcWarpConvert;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SMusicCmd;
import com.cytevia.music.service.GeenMusicDuduPlayerService;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;

import app.ui2.SharedState;

import java.io.IOException;
import java.io.StringWriter;

public final class MusicBridgeServer extends DuduBridgeServer {
    public final GeenMusicDuduPlayerService service;

    public MusicBridgeServer(GeenMusicDuduPlayerService greenMusicPlaybackService) {
        super();
        this.service = greenMusicPlaybackService;
    }

    @Override  // com.torlarex.dudu.commonBridge.warp.DuduBridgeServer
    public BaseWarp decodeJson(short type, String json) {
        return DcWarpConvert.decodeJson(type, json, new F_2(17));
    }

    @Override  // com.torlarex.dudu.commonBridge.warp.DuduBridgeServer
    public String encodedJson(BaseWarp baseWarp) {
        Gson converter = SharedState.sharedInstance;
        // a missing message is written as a JSON null
        if(baseWarp == null) {
            StringWriter writer = new StringWriter();
            try {
                converter.toJson(JsonNull.INSTANCE, converter.newJsonWriter(writer));
            }
            catch(IOException e) {
                // The writer's IOException is rethrown unchecked as JsonIOException.
                throw new JsonIOException(e);
            }
            return writer.toString();
        }
        // The runtime class is used so the fields of the concrete message subclass are written,
        // not only those declared on BaseWarp.
        Class type = baseWarp.getClass();
        StringWriter writer = new StringWriter();
        try {
            converter.toJson(baseWarp, type, converter.newJsonWriter(writer));
        }
        catch(IOException e) {
            throw new JsonIOException(e);
        }
        return writer.toString();
    }

    @Override  // com.torlarex.dudu.commonBridge.warp.DuduBridgeServer
    public BaseWarp handleAction(BaseWarp baseWarp) {
        if(baseWarp instanceof C2SMusicCmd) {
            // The command code becomes the message's what value; no reply is sent for any action,
            // since null is always returned.
            this.service.sessionManager.sendEmptyMessage(((C2SMusicCmd)baseWarp).getMusicCmd());
        }
        return null;
    }

    @Override  // com.torlarex.dudu.commonBridge.warp.DuduBridgeServer
    public void connectSuccess() {
        // If paused is false, it is set true and everything is synced; otherwise only the state
        // with the current playback position is pushed.
        if(!this.service.paused) {
            this.service.paused = true;
            GeenMusicDuduPlayerService.syncAll(this.service);
            return;
        }
        this.service.pushState(this.service.player.getProgress());
    }
}
