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
        SendAndForgetManager.access$1700(this$0).set(false);
        SendAndForgetManager.access$2300(this$0);
    }
}
