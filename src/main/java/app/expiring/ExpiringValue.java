/*
 * Pairs a value with an expiry time in epoch seconds, where any expireAt below 1, including
 * negative values, means it never expires. isValid also requires a non-null value, while
 * isFreshFor ignores the value and allows a grace period after expiry.
 */
package app.expiring;

public class ExpiringValue<T> {
        public T  value;
        public long expireAt; // seconds, 0 表示永不过期

        public ExpiringValue() {
        }

        public T getValue() {
                return value;
        }

        public void setValue(T value) {
                this.value = value;
        }

        public long getExpireAt() {
                return expireAt;
        }

        public void setExpireAt(long expireAt) {
                this.expireAt = expireAt;
        }

        /**
         * 判断:在过期时间之后再宽限 bufferSeconds 秒内是否仍视为有效
         * - 永久有效(expireAt<1) 返回true
         * - 如果 expireAt + bufferSeconds > now => 认为有效; 否则返回false
         */
        public boolean isFreshFor(long bufferSeconds) {
                if (this.expireAt < 1) return true;
                // Milliseconds are converted to seconds, so expireAt must be given in seconds.
                long now = System.currentTimeMillis() / 1000L;
                // Example: with expireAt 1000, bufferSeconds 60 and now 1050, 1060 > 1050 gives
                // true.
                return this.expireAt + bufferSeconds > now;
        }

        /**
         * 值非空且永久有效或尚未过期时返回true
         */
        public boolean isValid() {
                if (this.value != null) {
                        if (this.expireAt < 1) return true;
                        long now = System.currentTimeMillis() / 1000L;
                        // The comparison is strict, so at exactly expireAt the value is already
                        // invalid.
                        return this.expireAt > now;
                }
                return false;
        }

        public ExpiringValue(T value, long expireAt) {
                this.value = value;
                this.expireAt = expireAt;
        }
}
