// Stand-in for xUtils' DbException: what DbUtils throws when a database operation fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
