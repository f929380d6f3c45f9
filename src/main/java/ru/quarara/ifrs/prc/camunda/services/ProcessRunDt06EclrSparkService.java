/*
 * Subscribes to the spark-dt-06-eclr topic and reuses ProcessRunSparkService unchanged. It differs
 * only by passing up the Properties bean qualified as dt-06-eclr-properties, together with the
 * client builder.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-06-eclr")
public final class ProcessRunDt06EclrSparkService extends ProcessRunSparkService {

    public ProcessRunDt06EclrSparkService(KubernetesClientBuilder builder, @Qualifier("dt-06-eclr-properties") Properties properties) {
        super(builder, properties);
    }

}
