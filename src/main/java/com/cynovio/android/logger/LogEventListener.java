package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * 로깅 이벤트 리스너
 *
 * <p>로깅 데이터의 전송 결과를 전달받는다.</p>
 * <p>
 * {@link LogEventListener} 구현체를 구현한 다음,
 * {@link CynoVioLogger#addLogEventListener(LogEventListener)}를 호출하여 이벤트 리스너를 등록할 수 있다.
 * <pre class="prettyprint">
 * <code class="language-java">
 * CynoVioLogger.addLogEventListener(new MyLogEventListener());
 * ...
 *     public class MyLogEventListener implements LogEventListener {
 *         {@literal @}Override
 *         public void onSuccess(LogRecord logData) {
 *             // NHN Cloud 서버에 데이터가 정상적으로 로깅된 경우
 *             ...
 *         }
 *
 *         {@literal @}Override
 *         public void onFailure(LogRecord logData, Exception e) {
 *             // 해당 로깅 데이터의 전송에 실패한 경우
 *             ...
 *         }
 *     }
 * </code>
 * </pre>
 * </p>
 *
 * @see LogFilter
 * @see CynoVioLogger
 */
public interface LogEventListener {

    /**
     * 서버에 정상적으로 로깅이 된 경우에 호출된다.
     *
     * @param logData 로깅된 로깅 데이터
     */
    void onSuccess(LogRecord logData);

    /**
     * 해당 로깅 데이터의 전송에 실패할 경우에 호출된다.
     *
     * @param logData 실패한 로깅 데이터
     * @param e       발생한 예외
     */
    void onFailure(LogRecord logData, Exception e);

    /**
     * 로깅 데이터가 제한 조건 필터에 의해 걸러질 경우에 호출된다.
     *
     * @param logData   걸러진 로깅 데이터
     * @param logFilter 필터 정보
     */
    void onFiltered(LogRecord logData, LogFilter logFilter);

    /**
     * Abstract like the other callbacks, so every implementation must override it. Adding methods
     * here breaks existing implementers.
     */
    void onSaved(LogRecord logData);
}
