/*
 * Base class for the database services: it keeps the Database passed to the constructor so
 * subclasses can open, query and close it.
 */
package ctc.com.gumpremiumclient.DB.Service;

import ctc.com.gumpremiumclient.DB.Database;

public abstract class AbstractService
{
    private static final String TAG = "AbstractService";
    protected Database db;

    /**
     * コンストラクター
     *
     * @param db DB
     */
    public AbstractService(Database db)
    {
        this.db = db;
    }
}
