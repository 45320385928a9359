/*
 * Keeps one shared set of CMSEventListener objects and dispatches named events. postEvent always
 * forwards the event to Unity first, then calls onEventBack on the matching local listeners. The
 * set is created on the first addListener call, so an event posted before that reaches only Unity.
 */
package com.torsavio.avgchapters.event;

import com.torsavio.avgchapters.tools.UnityTool;

import java.util.Collection;
import java.util.HashSet;

public class CMSEventManager {

    private static CMSEventManager _instance;

    public static CMSEventManager getInstance(){
        if(_instance == null)
            _instance = new CMSEventManager();
        return _instance;
    }

    private Collection listeners;

    private void notifyListeners(String eventName, Object data){
        if(listeners==null || listeners.isEmpty()){
            return;
        }

        for ( Object listenerObject : listeners) {
            CMSEventListener listener = (CMSEventListener) listenerObject;
            String name = listener.getEventName();
            //只通知监听全部事件或同名事件的监听者
            if(name.equals("allEvent") || name.equals(eventName))
                listener.onEventBack(eventName, data);
        }
    }

    public void addListener(CMSEventListener listener){
        if(listeners==null){
            listeners = new HashSet();
        }
        // A HashSet ignores a listener that is already registered, so each listener is called at
        // most once per event, in no fixed order.
        listeners.add(listener);
    }

    public void postEvent(String eventname, Object data){
        // data must not be null, because its toString() is called before any check.
        UnityTool.sendMessageWithOBJ(eventname, data.toString());

        if(this.listeners == null){
            return;
        }
        notifyListeners(eventname, data);
    }

    public void removeListener(CMSEventListener listener){
        if(listeners==null)
            return;
        else{
            listeners.remove(listener);
        }
    }
}
