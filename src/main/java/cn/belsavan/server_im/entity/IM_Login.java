/*
 * Holds the access and refresh tokens with their expiry values, all as strings, exposed read-only
 * through getters.
 */
package cn.belsavan.server_im.entity;

public class IM_Login {
    private String accessToken;
    private String accessTokenExpiresIn;
    private String refreshToken;
    private String refreshTokenExpiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenExpiresIn() {
        return accessTokenExpiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRefreshTokenExpiresIn() {
        return refreshTokenExpiresIn;
    }
}
