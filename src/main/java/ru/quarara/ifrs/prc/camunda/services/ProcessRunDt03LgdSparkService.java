/*
 * Subscribes to the spark-dt-03-lgd topic with handling inherited from ProcessRunSparkService. The
 * constructor passes the client builder unchanged and selects the dt-03-lgd-properties Properties
 * bean.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-03-lgd")
public final class ProcessRunDt03LgdSparkService extends ProcessRunSparkService {

    public ProcessRunDt03LgdSparkService(KubernetesClientBuilder builder, @Qualifier("dt-03-lgd-properties") Properties properties) {
        super(builder, properties);
    }

}
