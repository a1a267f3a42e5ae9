package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;

import java.util.Properties;
import java.util.Vector;

/**
 * Base Reusable Object Factory attempts to implement a pooling 
 * strategy to increase performance of an implementing class.
 * This class would be used for Factories that product instances
 * of classes that can be reused.
 */

public abstract class BaseReusableObjectFactory extends Vector implements IOAIConstants
{
    /**
     * Only GROW and WARN allow getObjectInstance to allocate a new instance when the pool is
     * empty. Any other strategy takes instances from the pool only.
     */
    protected static final int STRATEGY_GROW = 0;
    protected static final int STRATEGY_WARN = 1;
    protected static final int STRATEGY_WAIT = 2;
    protected static final int STRATEGY_FAIL = 3;

    //
    // Instance variables
    //
    protected int minPoolSize     = 1;
    protected int maxPoolSize     = Integer.MAX_VALUE;
    protected int currPoolAllocations = 0;
    protected long waitTimeout    = Long.MAX_VALUE;
    protected int poolStrategy    = STRATEGY_GROW;

    protected Properties configProps;
    protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

    public BaseReusableObjectFactory() {
        super();
        configProps = new Properties();
    }

    /**
     * The pool is this Vector itself. A new instance is allocated only when the pool is empty, the
     * strategy is GROW or WARN, and currPoolAllocations is below maxPoolSize. Otherwise the caller
     * blocks until returnToPool supplies an instance, and then takes the oldest one at index 0. An
     * interrupt ends the wait with InterruptedException.
     */
    public Object getObjectInstance() throws Exception
    {
        Object result = null;
        if (isEmpty() &&
            (poolStrategy == STRATEGY_GROW || poolStrategy == STRATEGY_WARN) &&
            currPoolAllocations < maxPoolSize)
        {
            result = allocateNewObject(logger);
        } else {
            while (result == null)
            {
                try {
                    synchronized (this) {
                        if (isEmpty())
                            wait();
                        // This is checked again after waking, because another caller may have
                        // taken the instance first. In that case the loop waits again.
                        if (!isEmpty())
                            result = remove(0);
                    }

                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {}
            }
        }
        return result;
    }

    protected abstract Object allocateNewObject(IMessageWriter mw)
        throws Exception;

    /**
     * Sets the properties for this class.
     */
    public void setConfigurationProperties(Properties props) {
        configProps = props;
    }

    /**
     * Sets the logger for this class.
     */
    public void setLogger(IMessageWriter logger)
    {
        this.logger = logger != null ? logger : IMessageWriter.NULL_MESSAGE_WRITER;
    }

    /**
     * Returns an object instance to the pool.
     */
    public void returnToPool(Object value)
    {
        synchronized (this) {
            add(value);
            // notify wakes a single waiter, which matches the single instance just added.
            notify();
        }
    }

    /**
     * Ininitialization of this class.
     */
    public boolean init() throws Exception {
        // Preallocates minPoolSize instances. Because of the clamp in setMinPoolSize, that is
        // always at least one.
        for (int i=0; i<minPoolSize; i++) {
            returnToPool(allocateNewObject(logger));
        }
        return true;
    }

    /**
     * Gets the pools minimum size of instances.
     */
    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        // Clamped so the pool always starts with an instance. For example, 0 or -5 become 1.
        this.minPoolSize = Math.max(1, minPoolSize);
    }

    /**
     * Gets the pools Max size of instances.
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * gets the pools timeout for requests.
     */
    public long getWaitTimeout() {
        return waitTimeout;
    }
    public void setWaitTimeout(long waitTimeout) {
        this.waitTimeout = waitTimeout;
    }

    /**
     * sets the strategy to be used, default is grow
     * valid vaules are "wait", "warn", "grow", "fail"
     */
    public void setPoolStrategy(String poolStrategy)
    {
        // Matching ignores case, so "WAIT" works. Null or any other word throws.
        if (poolStrategy != null) {
            if (poolStrategy.equalsIgnoreCase("grow")) {
                this.poolStrategy = STRATEGY_GROW;
                return;
            }
            if (poolStrategy.equalsIgnoreCase("warn")) {
                this.poolStrategy = STRATEGY_WARN;
                return;
            }
            if (poolStrategy.equalsIgnoreCase("wait")) {
                this.poolStrategy = STRATEGY_WAIT;
                return;
            }
            if (poolStrategy.equalsIgnoreCase("fail")) {
                this.poolStrategy = STRATEGY_FAIL;
                return;
            }
        }

        throw new RuntimeException("invalid strategy specified: " +
            poolStrategy);
    }
}
