/*
 * Queues tile requests and dispatches them from its own thread to a pool of TileDownloader2
 * workers. startThreads creates and starts five workers, waits 200 ms, then starts the dispatcher;
 * run loops without sleeping, taking the oldest request under the lock and submitting it to the
 * first worker in PAUSED state. addRequest appends under the same lock, and stopThreads cancels
 * running workers and drops every queued request.
 */
package cn.braverex.ucmap;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class TileLoader extends Thread {
    private Vector workers = new Vector();
    private Vector requests= new Vector();
    private Lock   lock = new ReentrantLock();
    private TileLoadListener listener;
    
    public int stopThreads() {
    	int count = 0;
    	lock.lock();
    	int countT = workers.size();
    	if(countT > 0) {
	    	for(int i=0;i<countT;i++) {
	    		// Only workers in RUNNING state are cancelled and counted; WFSLayer.draw waits
	    		// when the count is nonzero.
	    		if(((Thread_Param)workers.get(i))._thread.getLoaderState() == LoaderState.RUNNING) {
	    			((Thread_Param)workers.get(i))._thread.cancel();
	    			count++;
	    		}
	    	}
    	}
    	requests.clear();
    	lock.unlock();
    	return count;
    }

    public int startThreads(int countT, TileLoadListener listener) {
        int i = 0;

        this.listener = listener;
        
        while(i < 5) {
            TileDownloader2 t = new TileDownloader2();
            t.start();
            workers.addElement(new Thread_Param(t));
            i++;
        }

        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        super.start();

        return 0;
    }
    
    public int addRequest(Tile tile, int loader, int level, int type) {
    	
    	lock.lock();
    	requests.addElement(new TileRequest(tile, listener, loader, level, type));
    	lock.unlock();
    	
    	return 0;
    }

    @Override
    public void run() {
        Thread_Param p = new Thread_Param();
        int r = 0;
        // One TileRequest object is reused for every dispatch; its fields are overwritten each
        // time, so each submit receives this same instance.
        TileRequest request = new TileRequest();
        
        while(true) {
        	lock.lock();
        	r = -1;
        	int count = workers.size();
        	if(count > 0) {
	        	for(int i=0;i<count;i++)
	        	{
	        		if(((Thread_Param)workers.get(i))._thread.getLoaderState() == LoaderState.PAUSED) {
	        			p._thread = ((Thread_Param)workers.get(i))._thread;
	        			r = 0;
	        			break;
	        		}
	        	}
        	}
        	// A request is dequeued only when a paused worker exists, so pending requests stay
        	// queued in order until one frees up.
        	if(r != -1) {
	        	if(requests.size() > 0) {
	        		request.loader = ((TileRequest)requests.get(0)).loader;
	        		request.mode = ((TileRequest)requests.get(0)).mode;
	        		request.tile = ((TileRequest)requests.get(0)).tile;
	        		request.gridId = ((TileRequest)requests.get(0)).gridId;
	        		request.level  = ((TileRequest)requests.get(0)).level;
	        		requests.remove(0);
	        		r = 0;
	        	}
	        	else r = -1;
        	}
        	lock.unlock();
        	// submit runs outside the lock, so addRequest and stopThreads are not held up by it.
        	if(r == 0)
        		p._thread.submit(request);
        }
    }

    public class Thread_Param {

        public TileDownloader2 _thread;

        Thread_Param() {
            _thread = null;
        }

        Thread_Param(TileDownloader2 thread) {
            _thread = thread;
        }

    }
}
