/*
 * Runs a background thread that shares one stream pair between reading command bytes and writing
 * packets. Each pass either reads a byte for handleCommand, or writes the oldest queued packet,
 * or, with the queue empty, writes the pending one. The reading and writing flags, taken through
 * claim(), act as the lock. Senders on other threads sleep 10 ms between tries. Packets flow in
 * through enqueue and out through dequeue until stop() clears running.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public class CommandProcessor implements Runnable {

    /**
     * Ring buffer: head moves down on each enqueue and tail marks the oldest packet. Both wrap
     * from 0 to 255, and a null at tail means the buffer is empty.
     */
    private Packet[] queue = new Packet[256];
    private Packet pending;
    private int head = 0;
    private int tail = 0;
    public DataInputStream input;
    public DataOutputStream output;
    private boolean running = false;
    private volatile boolean reading = false;
    private volatile boolean writing = false;
    private boolean pendingIdle = true;

    public CommandProcessor(String name, DataInputStream in, DataOutputStream out) {
        input = in;
        output = out;
        running = true;
        Thread t = new Thread(this);
        t.start();
    }

    // Ring buffer filled downwards; waits while the buffer is full
    public final synchronized void enqueue(Packet pkt) {
        // The new slot is head-1, or 255 when head is 0. While that slot would land on tail the
        // buffer is full, and wait(10) releases the monitor so dequeue can run.
        if (head > 0) {
      		for (;tail == head - 1; )
      		{
      			try { wait(10L); } catch (InterruptedException ex) { }
      		}
            head--;
            queue[head] = pkt;
        }
        else
        {
      		for (;tail == queue.length - 1;)
      		{
      			try { wait(10L);} catch (InterruptedException ex) { }
      		}
            head = queue.length - 1;
            queue[head] = pkt;
        }
        // On an empty buffer tail jumps to the new packet: with head 0 and tail 0, the packet is
        // stored at 255 and tail becomes 255.
        if (queue[tail] == null) tail = head;
    }

    // Takes the stream for reading or writing when neither is going on
    private synchronized boolean claim(boolean read) {
        if (reading || writing) {
            return false;
        }
        reading = read;
        writing = !read;
        return true;
    }

    private synchronized Packet dequeue() {
        Packet pkt = queue[tail];
        if (pkt != null) {
            queue[tail] = null;
            // When tail equals head this was the last packet, so tail stays put and the null slot
            // marks the buffer empty.
            if (tail != head) {
                if (tail > 0) {
                    tail--;
                }
                else {
                    tail = queue.length - 1;
                }
            }
        }
        return pkt;
    }

    public void handleCommand(int id) throws IOException {
        System.out.println("Command: " + id);
        throw new IOException("Bad command: " + id);
    }

    public final void stop() {
        running = false;
    }

    /**
     * Keeps the write claim after writing so more bytes can follow. Only flush() releases it, and
     * run() cannot send until then.
     */
    public final void writeByte(int v) throws IOException {
		for (;!this.claim(false);) 
		{
			try { Thread.sleep(10L);} catch (InterruptedException ex) { }
		}
        output.writeByte(v);
    }
	
	public final void sendByte(int v) throws IOException {
		for (;!this.claim(false);) 
		{
			try { Thread.sleep(10L);} catch (InterruptedException ex) { }
		}
        try {
        output.writeByte(v);
        output.flush();
        } finally {
		this.writing = false;
        }
    }

    public final void sendPacket(Packet pkt) throws IOException {
		for (;!this.claim(false);) 
		{
			try { Thread.sleep(10L);} catch (InterruptedException ex) { }
		}
        try {
        MathUtil.copy(pkt.getStream(), output);
        output.flush();
        } finally {
		this.writing = false;
        }
    }

    public final void flush() throws IOException {
        output.flush();
		this.writing = false;
    }

    public final void setPending(Packet p, boolean idle) {
        // An idle packet cannot replace a waiting non-idle one: with a non-idle packet pending,
        // setPending(p, true) is ignored.
        if ((pendingIdle) || ((!pendingIdle) && (!idle))) {
            pending = p;
            pendingIdle = idle;
        }
    }

    public void handleError(Exception e) {
        e.printStackTrace();
    }

    public void run() {
        System.out.println("Thread started");
        while (running) {
            try {
                // Input wins over output. The flags and available() are checked before claim, so
                // the lock is taken only when a byte is waiting.
                if ((!writing) && (!reading) && (input.available() > 0) && claim(true)) {
					 try
					 {
	                    int id = input.read();
	                    handleCommand(id);
					 } catch (InterruptedIOException ex){
					 } finally {
                    reading = false;
					 }
                }
                else if (claim(false)) {
                    try {
                    Packet pkt = dequeue();
                    if (pkt != null) {
                        MathUtil.copy(pkt.getStream(), output);
                        output.flush();
                    }
                    else {
                        if (pending != null) {
                            if (!pendingIdle) {
                                pendingIdle = true;
                                SoundManager.clearVisible();
                            }
                            DataInputStream data = pending.getStream();
                            // Cleared before the copy so a failing copy does not resend the same
                            // packet.
                            pending = null;
                            MathUtil.copy(data, output);
                            output.flush();
                        }
                    }
                    } finally {
                        writing = false;
                    }
                }
            }
            catch (Exception e) {
                // Errors raised after stop() are dropped.
                if (running) {
                    System.out.println("Command processor error: " + e.getClass() + " with message " + e.getMessage());
                    this.handleError(e);
                }
            }
        }
    }
}
