/*
 * Binds the s3a.* properties (endpoint, access key, secret key) through the setters and exposes a
 * preconfigured S3 client builder as a bean. The bean method first builds an HTTP client with SDK
 * defaults, then assembles service settings, static credentials and the endpoint override around
 * it, leaving the final build to callers.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.net.URI;

import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.internal.http.loader.DefaultSdkHttpClientBuilder;
import software.amazon.awssdk.http.SdkHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.utils.AttributeMap;

@Configuration
@ConfigurationProperties(prefix = "s3a")
@Setter
@NoArgsConstructor
public class S3ClientConfiguration {

    private String endpoint;
    private String accessKey;
    private String secretKey;

    @Bean
    public S3ClientBuilder getS3ClientBuilder(){
        // Empty map: the HTTP client gets only the SDK's default settings.
        final var attributeMap = AttributeMap
                .builder()
                .build();
        try {
            final SdkHttpClient sdkHttpClient = new DefaultSdkHttpClientBuilder().buildWithDefaults(attributeMap);
            // Path-style access puts the bucket name in the URL path instead of the host name, so
            // endpoints without per-bucket host names still work.
            final var configuration = S3Configuration.builder()
                    .pathStyleAccessEnabled(true)
                    .chunkedEncodingEnabled(false)
                    .build();
            // AWS_GLOBAL only fills the required region setting, since requests go to the
            // overridden endpoint; URI.create throws if endpoint is null or malformed.
            return S3Client.builder()
                    .serviceConfiguration(configuration)
                    .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)))
                    .endpointOverride(URI.create(endpoint))
                    .region(Region.AWS_GLOBAL)
                    .httpClient(sdkHttpClient);
        } finally {
            // Runs even when building the HTTP client fails, releasing the attribute map once it
            // is no longer needed.
            attributeMap.close();
        }
    }

}
