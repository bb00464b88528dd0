/*
 * A NetConnect subclass, so it holds one socket, one receiving thread and one listener list, and
 * dispatches incoming messages through NetConnect. getInstance hands out one shared object, so
 * code that adds listeners and code that connects reach the same state.
 */
package com.zentelio.net;

import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.branevel.ballpool.engine.PoolBall;

public class NetManager extends NetConnect
{
	
	private PoolProto.CCHeartbeatRequest heart_beat_request = null;
	
	private static NetManager _instance = null;
	/**
	 * Public, so objects besides the getInstance one can be made, each with its own socket and
	 * listeners.
	 */
	public NetManager()
	{
		
	}
	
    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static NetManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new NetManager();
        }

        return _instance;
    }
    
    /**
     * Only logs. _instance stays set, so getInstance after dispose returns the earlier object with
     * its listeners still attached.
     */
    public static void dispose()
    {
    	LogUtils.out("net manager dispose");
    }
    
    public void login(NetConnect.SocketCallBack callback)
    {
    	
    }
    
    public void heartBeatRequest(NetConnect.SocketCallBack callback)
    {
    	
    }

    public void pvp(final int pvpMode, final int opponentId, final float x, final float y,
    		final float worldX, final float worldY, final PoolBall[] allBalls)
    {

    }
    
   public void win(final int closeReason)
   {

   }

   public void leave(int state)
   {
	   
   }
   
   public void exchangeTurn(PoolBall[] balls)
   {
	   
   }
   
   public void rematch()
   {
	   
   }
   
   public void camp(int supportID)
   {
	   
   }
   
   public void collectFreeMoney()
   {
   }
   
   public void match(int count)
   {	   
   }
   
   public void matchQuit(int count)
   {
   }
   
   public void acceptChallenge(boolean accept)
   {
	   
   }
   
   public long shoot(int stickIndex, float x, float y, float cap_x, float cap_y, PoolBall[] allBalls)
   {
	   return 0;
   }

   public void buyItemRequest(int result, String orderId, String productId, String purchaseData, String signature,
		   String paySvcChannelID, NetConnect.SocketCallBack callback)
   {
	   
   }
   
   public void changeIconIndex(int idx)
   {
	   
   }
   
   public void changeStickIndex(int stickIndex)
   {
	   
   }
   
   public void buyStick(int stickIndex)
   {
	   
   }
   
   public void changeUserName(String name)
   {
	   
   }
   
   public void chat(int chatIndex)
   {
	   
   }
   
}
