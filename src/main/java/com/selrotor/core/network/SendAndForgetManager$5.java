package com.selrotor.core.network;

/**
 * Resets the manager's flag and hands control back to the manager.
 */
final class SendAndForgetManager$5 implements Runnable
{
    private final SendAndForgetManager this$0;
    
    SendAndForgetManager$5(SendAndForgetManager this$0)
    {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public final void run()
    {
        this$0.sending.set(false);
        this$0.scheduleSend();
    }
}
