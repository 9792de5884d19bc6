// Stand-in for the platform's LogFactory; hands logging on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg, Object... args) {
            log(Level.INFO, msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            log(Level.WARNING, msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            log(Level.SEVERE, msg, args);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }

        // slf4j style: "{}" placeholders, a trailing Throwable is logged with its stack trace.
        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            StringBuilder sb = new StringBuilder();
            int argIdx = 0;
            int from = 0;
            String text = String.valueOf(msg);
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && argIdx < args.length) {
                sb.append(text, from, at).append(args[argIdx++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            logger.log(level, sb.toString(), thrown);
        }
    }
}
