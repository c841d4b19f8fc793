package dev.weltatra.tensuraallthebosses.client.observer;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;

import java.util.EnumMap;

import org.jetbrains.annotations.Nullable;

/**
 * 옵저버 애니메이션 keyframe 데이터와 {@link ObserverMove} 매핑.
 * <p>
 * 각 동작의 keyframe은 코드 인라인으로 정의된다.
 */
public final class ObserverAnimations {

    /**
     * Filled once in the static block. Each value is a single shared KeyframeAnim, so any key
     * added to an instance from get changes it for every caller.
     */
    private static final EnumMap<ObserverMove, KeyframeAnim> ANIMS = new EnumMap<>(ObserverMove.class);

    // 채널 약칭
    private static final KeyframeAnim.Channel R_ARM = KeyframeAnim.Channel.RIGHT_ARM;
    private static final KeyframeAnim.Channel L_ARM = KeyframeAnim.Channel.LEFT_ARM;
    private static final KeyframeAnim.Channel R_LEG = KeyframeAnim.Channel.RIGHT_LEG;
    private static final KeyframeAnim.Channel L_LEG = KeyframeAnim.Channel.LEFT_LEG;
    private static final KeyframeAnim.Channel TWIST = KeyframeAnim.Channel.TWIST;
    private static final KeyframeAnim.Channel LEAN = KeyframeAnim.Channel.LEAN;
    private static final KeyframeAnim.Channel HEAD = KeyframeAnim.Channel.HEAD;
    private static final KeyframeAnim.Channel BODY = KeyframeAnim.Channel.BODY;
    private static final KeyframeAnim.Channel DROP = KeyframeAnim.Channel.DROP;
    /**
     * The palm and forecast helpers return new instances on each call, so PALM_READ and
     * COUNTER_READ never share keyframes. COUNTER_READ's power of 1.4 turns the hit twist of 0.3
     * into 0.42.
     */
    private static final KeyframeAnim.Channel SHAKE = KeyframeAnim.Channel.SHAKE;

    static {
        // ─── 1. PALM_READ — 금장악수 (전방 오른손 박수) ──────────────
        ANIMS.put(ObserverMove.PALM_READ, palm(9, ObserverMove.PALM_READ.duration, 1.0F));

        // ─── 10. COUNTER_READ — 카운터확신: 강한 박수 ─────
        ANIMS.put(ObserverMove.COUNTER_READ, palm(10, ObserverMove.COUNTER_READ.duration, 1.4F));

        // ─── 9. SIGHTLINE — 임검시안: 앞으로 내민 한 손 + 지시 ────
        KeyframeAnim sightline = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.3F, 0F,     +0.1F)
            .key(R_ARM, 6F,  -1.8F, -0.65F, +0.12F)   // 오른손을 앞으로 똑바로
            .key(R_ARM,15F,  -1.8F, -0.65F, +0.12F)   // 겨냥 유지
            .key(R_ARM,18F,  -1.5F, +0.10F, 0F)
            .key(R_ARM,26F,  -0.3F, 0F,     +0.1F)

            .key(L_ARM, 0F,  -0.3F, 0F,     -0.1F)
            .key(L_ARM, 6F,  -0.85F,+0.50F, -0.2F)   // 왼손은 받치는 자세
            .key(L_ARM,26F,  -0.3F, 0F,     -0.1F)

            // 흠칫(antic)하고 가리키며 고개 살짝 끄덕
            .key(TWIST,0F, 0F).key(TWIST,6F, -0.20F).key(TWIST,18F, 0.15F).key(TWIST,26F, 0F)
            .key(HEAD, 0F, 0F, 0F, 0F).key(HEAD, 6F, -0.10F, 0F, -0.12F).key(HEAD, 18F, 0.05F, 0F, 0F);
        // This instance gets its leg keys later, at the end of the static block.
        ANIMS.put(ObserverMove.SIGHTLINE, sightline);

        // ─── 2. FORECAST (예지 단독) — 전방 푸시 ─────────────
        ANIMS.put(ObserverMove.FORECAST, forecast(24, ObserverMove.FORECAST.duration, false));

        // ─── 3. FUTURE_PIN — 예지 (강화 버전: 왼팔을 더 높이 듦) ────
        ANIMS.put(ObserverMove.FUTURE_PIN, forecast(30, ObserverMove.FUTURE_PIN.duration, true));

        // ─── 4. CROSSROADS — 백팔의방 (자유 팔 활성 + 몸통 비틀림) ───
        // 목표 위상:
        //   0..8    팔 중립 → 양팔 위로
        //   8..23   양팔 위로 유지
        //   23..26  오른팔 교차 스윕
        //   35..38  왼팔 교차 스윕
        //   38..48  양팔 복귀
        KeyframeAnim cross = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.3F, 0F,     +0.1F)
            .key(R_ARM, 8F,  -1.65F,-0.65F, +0.15F)   // 오른팔 위로
            .key(R_ARM,23F,  -1.65F,-0.65F, +0.15F)   // 유지
            .key(R_ARM,26F,  -1.20F,-0.35F, +0.55F)   // 교차 스윕 (전면으로)
            .key(R_ARM,48F,  -0.3F, 0F,     +0.1F)

            .key(L_ARM, 0F,  -0.3F, 0F,     -0.1F)
            .key(L_ARM, 8F,  -1.65F,+0.65F, -0.15F)   // 왼팔 위로
            .key(L_ARM,35F,  -1.65F,+0.65F, -0.15F)   // 유지
            .key(L_ARM,38F,  -1.20F,+0.35F, -0.55F)   // 교차 스윕 (전면으로)
            .key(L_ARM,48F,  -0.3F, 0F,     -0.1F)

            // 교차 동안 몸통 비틀림
            .key(TWIST,0F,0F).key(TWIST,26F, 0.22F).key(TWIST,38F,-0.22F).key(TWIST,48F,0F)
            .key(LEAN,0F,0F).key(LEAN, 8F, -0.12F).key(LEAN, 26F, 0.20F).key(LEAN, 38F, 0.20F).key(LEAN, 48F, 0F);
        // The arms sweep in turn: right over 23..26, then left over 35..38. TWIST swings to +0.22
        // and -0.22 at those same ticks to follow whichever arm is sweeping.
        ANIMS.put(ObserverMove.CROSSROADS, cross);

        // ─── 5. REBUFF — 부정기 (팔 활짝 + 움츠림) ─────────
        KeyframeAnim rebuff = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.3F, 0F,     +0.1F)
            .key(R_ARM, 8F,  -1.10F,-0.7F,  +0.1F)
            .key(R_ARM,14F,  -1.40F,-0.2F,  +0.65F)   // 양팔이 외각으로 밀어냄
            .key(R_ARM,26F,  -0.3F, 0F,     +0.1F)

            .key(L_ARM, 0F,  -0.3F, 0F,     -0.1F)
            .key(L_ARM, 8F,  -1.10F,+0.7F,  -0.1F)
            .key(L_ARM,14F,  -1.40F,+0.2F,  -0.65F)
            .key(L_ARM,26F,  -0.3F, 0F,     -0.1F)

            // 몸 살짝 움츠림
            .key(LEAN,0F,0F).key(LEAN,8F,+0.20F).key(LEAN,14F,-0.25F).key(LEAN,26F,0F);
        // The left arm mirrors the right, with yaw and roll signs flipped. LEAN goes forward to
        // +0.20 while the arms spread, then back to -0.25 at the push at tick 14.
        ANIMS.put(ObserverMove.REBUFF, rebuff);

        // ─── 6. BLINDSPOT_STEP — 미판 사각 (슬라이드 + 양팔 방황) ───
        KeyframeAnim blind = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.8F, -0.4F, +0.5F)
            .key(R_ARM,12F,  -0.3F, 0F,    +0.1F)
            .key(L_ARM, 0F,  -0.5F, +0.4F, -0.5F)
            .key(L_ARM,12F,  -0.3F, 0F,    -0.1F)
            // 한쪽 어깨를 살짝 기울임 (side-step 모션)
            .key(BODY, 0F, 0F, 0F, -0.18F).key(BODY,6F, 0F, 0F, -0.12F).key(BODY,12F, 0F, 0F, 0F)
            .key(R_LEG,0F, -0.3F, 0F, +0.25F).key(R_LEG,12F, 0F, 0F, 0F)
            .key(L_LEG,0F, +0.25F, 0F, -0.2F).key(L_LEG,12F, 0F, 0F, 0F)
            // 짧은 down-bob
            .key(DROP,0F,+0.12F).key(DROP,12F,0F);
        // Every channel starts displaced at tick 0 and settles by tick 12, so the move opens
        // mid-pose instead of easing out of rest.
        ANIMS.put(ObserverMove.BLINDSPOT_STEP, blind);

        // ─── 7. RECOVER — 복구 (안정화 팔) ───────
        KeyframeAnim recover = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.4F, 0F, +0.15F)
            .key(R_ARM, 8F,  -0.3F, 0F, +0.10F)
            .key(L_ARM, 0F,  -0.4F, 0F, -0.15F)
            .key(L_ARM, 8F,  -0.3F, 0F, -0.10F)
            .key(LEAN,0F,+0.20F).key(LEAN,8F, 0F)
            .key(HEAD,0F, +0.15F,0F,0F).key(HEAD,8F, 0F, 0F,0F);
        // This starts from slightly raised arms, a forward lean and a raised head, and all of them
        // settle to the (-0.3, 0, ±0.1) arm rest pose used by the other moves by tick 8.
        ANIMS.put(ObserverMove.RECOVER, recover);

        // ─── 8. STAGGER — 경직 (움찔) ───────────
        KeyframeAnim stagger = new KeyframeAnim()
            .key(R_ARM, 0F,  -0.3F, 0F,    +0.1F)
            .key(R_ARM, 4F,  -1.8F, -0.7F, +0.15F)   // 오른팔 번쩍 들림
            .key(R_ARM,20F,  -1.8F, -0.7F, +0.15F)
            .key(R_ARM,28F,  -0.3F, 0F,    +0.1F)

            .key(L_ARM, 0F, -0.3F, 0F, -0.1F)
            .key(L_ARM, 4F, -0.6F,+0.7F,-0.15F)
            .key(L_ARM,28F, -0.3F, 0F, -0.1F)

            // crunch
            .key(LEAN,0F,0F).key(LEAN,4F,+0.65F).key(LEAN,20F,+0.65F).key(LEAN,28F,0F)

            // head: 움찔 + 위로 쳐다봄
            .key(HEAD,0F,0F, 0F,0F).key(HEAD,4F,  +0.40F,0F,-0.20F).key(HEAD,28F,0F,0F,0F)

            // 잔여 떨림
            .key(SHAKE,0F,0.025F).key(SHAKE,20F,0.010F).key(SHAKE,28F,0F);
        // The right arm and LEAN hold their peak from tick 4 to tick 20. SHAKE decays from 0.025
        // to 0.010 over that hold and reaches zero at 28, together with the arms.
        ANIMS.put(ObserverMove.STAGGER, stagger);

        // ─── 13. AWAKEN — 개안 (영자안 활성) ─────────────────────────
        // 골격 (60틱 ≈ 3s):
        //   R_ARM: rest(-0.3) → 측두부 생각(-1.9,-0.7) → 감쇠 → 재상승 → 오버 플레일 → 방전(44, EASE_IN) → rest 쪽 복귀
        //   L_ARM: 오른팔과 엇갈린 beat로 같은 흐름
        //   HEAD:  생각 당김 → 좌우 스캔 → whip → 살짝 기울인 rest
        //   DROP:  0 → +0.06 → 방전 시 -0.04 → 0
        //   TWIST: 0 → +0.16 → -0.16 → 0 → -0.12
        //   LEG:   펄스 후 복구
        KeyframeAnim awaken = new KeyframeAnim()
            // 오른팔 — 측두부 forearm pulse
            .key(R_ARM, 0F,  -0.30F, 0F,    +0.10F)
            .key(R_ARM,10F,  -1.90F,-0.70F,+0.12F)   // 생각 rise (영자안 클릭)
            .key(R_ARM,20F,  -1.60F,-0.55F,+0.35F)   // 살짝 감쇠 (anticipation)
            .key(R_ARM,30F,  -1.95F,-0.70F,+0.12F)   // IK 스냅 #1
            .key(R_ARM,40F,  -2.10F,-0.60F,+0.25F)   // 오버 플레일 — 전투 개시
            .key(R_ARM,44F,  -0.85F, 0F,   +1.10F,KeyframeAnim.Curve.EASE_IN) // sharp discharge IK
            .key(R_ARM,52F,  -0.60F,-0.20F,+0.25F)   // 감쇠
            .key(R_ARM,60F,  -0.50F,-0.20F,+0.18F)   // rest 쪽으로 복귀

            // 왼팔 — 오른팔과 엇갈린 counter-swing beat
            .key(L_ARM, 0F,  -0.30F, 0F,    -0.10F)
            .key(L_ARM,10F,  -1.90F,+0.70F,-0.12F)   // counter 생각
            .key(L_ARM,20F,  -1.95F,+0.70F,-0.12F)   // 왼쪽 스윕
            .key(L_ARM,30F,  -1.60F,+0.55F,-0.35F)   // IK 스냅 #2
            .key(L_ARM,40F,  -2.10F,+0.60F,-0.25F)   // 왼쪽 오버 플레일
            .key(L_ARM,44F,  -0.85F, 0F,   -1.10F,KeyframeAnim.Curve.EASE_IN) // 방전 IK
            .key(L_ARM,52F,  -0.80F,+0.35F,-0.30F)
            .key(L_ARM,60F,  -0.60F,+0.35F,-0.25F)

            // 머리 — wind up 뒤 스캔과 whip
            .key(HEAD, 0F,  0F,     0F, -0.06F) // 살짝 기울임
            .key(HEAD,10F,  +0.30F, 0F,  0F)    // 생각 당김
            .key(HEAD,20F,  -0.05F, +0.25F, -0.08F) // 한쪽으로 비틀림 (lock-on sweep)
            .key(HEAD,30F,  -0.10F, -0.25F, +0.08F) // 반대쪽 스캔
            .key(HEAD,40F,  +0.15F, 0F,      0F)    // whip #2
            .key(HEAD,44F,  -0.35F, 0F,      0F)    // whip #3 — 전투 전개
            .key(HEAD,60F,   0F,    0F,   -0.02F)  // rest, 미세 기울임

            // body lean — 생각 rise에서 킥, 이후 컬백
            .key(LEAN, 0F,  0F)
            .key(LEAN,10F,  +0.25F)    // 측두부 IK 직전 순간의 킥
            .key(LEAN,30F,  +0.10F)    // 컬백
            .key(LEAN,40F,  +0.35F)    // 전투 개시 — 가장 강한 lean
            .key(LEAN,44F,  -0.20F)    // sharp discharge → subtle backward dip
            .key(LEAN,60F,  +0.05F)    // 베이스라인 근처로 복귀

            // twist
            .key(TWIST, 0F,  0F)
            .key(TWIST,20F, +0.16F) // 오른쪽 측두 rise
            .key(TWIST,30F, -0.16F) // 왼쪽 counter rise
            .key(TWIST,44F,  0F)    // 방전 시점에 중립
            .key(TWIST,60F, -0.12F)

            // legs — 펄스와 복구 시의 미세 휘청
            .key(R_LEG, 0F,  0F,  0F,  0F)
            .key(R_LEG,10F, -0.20F,0F,+0.06F)
            .key(R_LEG,40F, -0.30F,0F,+0.08F)
            .key(R_LEG,60F,  +0.12F,0F,+0.04F)
            .key(L_LEG, 0F,  0F,  0F,  0F)
            .key(L_LEG,10F, +0.15F,0F,-0.06F)
            .key(L_LEG,40F, +0.20F,0F,-0.08F)
            .key(L_LEG,60F, -0.15F,0F,-0.04F)

            // drop — 방전(44틱) 주변에서만
            .key(DROP, 0F,  0F)
            .key(DROP,40F, +0.06F)
            .key(DROP,44F, -0.04F) // 방전 down-kick
            .key(DROP,60F,  0F)

            // shake — 은은한 떨림이 커지다가 방전에서 끊김
            .key(SHAKE, 0F,  0F)
            .key(SHAKE,30F,  +0.012F)
            .key(SHAKE,40F,  +0.020F)
            .key(SHAKE,44F,  0F);                // hard cut for discharge
        // Both arms reach the discharge at tick 44 with EASE_IN, and SHAKE cuts to zero on that
        // same tick. The final keys at 60 leave the arms, TWIST and legs off the rest pose used by
        // the other moves.
        ANIMS.put(ObserverMove.AWAKEN, awaken);

        // SIGHTLINE — 다리 오버레이:
        // 가리킬 때 오른다리는 전진으로 밀고, 왼다리는 후방 피벗 스텝.
        KeyframeAnim sl = ANIMS.get(ObserverMove.SIGHTLINE);
        // Runs after line 54 and mutates the SIGHTLINE instance already stored in the map, because
        // the map holds that same reference. It adds the R_LEG and L_LEG keys that the builder
        // above never set. Moving this block above line 54 would make get return null and throw.
        sl.key(R_LEG, 0F, +0.12F, 0F, +0.04F)
          .key(R_LEG, 6F, -0.20F, 0F, +0.08F)   // 전진 밀치기
          .key(R_LEG, 18F,-0.35F, 0F, +0.08F)
          .key(R_LEG, 26F,+0.12F, 0F, +0.04F)
          .key(L_LEG, 0F, -0.15F, 0F, -0.04F)
          .key(L_LEG, 18F,+0.25F, 0F, -0.06F)   // 18틱 지시에 맞춰 후방 피벗 스텝
          .key(L_LEG, 26F,-0.15F, 0F, -0.04F);
    }

    /**
     * Holds only static data, so it is never instantiated.
     */
    private ObserverAnimations() { /* static */ }

    /**
     * 금장악수 박수 모션 — hit 시점 가슴 앞 강한 전방 임팩트.
     * 준비 → hit(EASE_IN 박수) → 회복. 윈드업에서 상체를 반대쪽으로 비틀었다가
     * hit에서 {@code power}에 비례해 반대방향으로 비튼다.
     */
    private static KeyframeAnim palm(int hit, int end, float power) {
        // Key times are 0, hit-4, hit, hit+3 and end, so they only ascend when hit >= 4 and end >
        // hit+3. For example, PALM_READ with hit 9 winds up at tick 5, snaps at 9, holds until 12
        // and then returns to rest by its duration.
        return new KeyframeAnim()
            .key(R_ARM, 0F,        -0.3F, 0F, +0.1F)
            .key(R_ARM, hit - 4,   -0.7F, -0.8F, 0.2F)
            .key(R_ARM, hit,       -1.55F,+0.15F, 0F, KeyframeAnim.Curve.EASE_IN)
            .key(R_ARM, hit + 3,   -1.40F,+0.10F, 0F)
            .key(R_ARM, end,       -0.3F, 0F, +0.1F)
            .key(L_ARM, 0F,        -0.3F, 0F, -0.1F)
            .key(L_ARM, hit - 4,   -0.85F,+0.60F, -0.2F)
            .key(L_ARM, end,       -0.3F, 0F, -0.1F)
            .key(TWIST, 0F, 0F).key(TWIST, hit - 4, -0.3F).key(TWIST, hit, 0.3F * power).key(TWIST, end, 0F)
            .key(LEAN, 0F, 0F).key(LEAN, hit, 0.3F).key(LEAN, end, 0F)
            .key(R_LEG, 0F, 0.12F, 0F, 0.04F).key(R_LEG, hit - 4, -0.25F, 0F, 0.06F)
            .key(R_LEG, hit, -0.40F, 0F, 0.08F).key(R_LEG, end, 0.12F, 0F, 0.04F)
            .key(L_LEG, 0F, -0.15F, 0F, -0.04F).key(L_LEG, hit, 0.3F, 0F, -0.08F)
            .key(L_LEG, end, -0.15F, 0F, -0.04F);
    }

    /**
     * Forecast arm push — shared by FORECAST / FUTURE_PIN. {@code strong}이면
     * hit 시점에 왼팔을 더 높이 든다.
     * <p>
     * 구조:
     *   0..8      rest → 전방 windup — 우측 어깨를 앞으로
     *   8..hit-3  windup 유지
     *   hit       삽입 스냅
     *   hit..end  복귀
     */
    private static KeyframeAnim forecast(int hit, int end, boolean strong) {
        // Key times are 0, 8, hit-3, hit and end, so they only ascend when hit > 11 and end > hit.
        // For example, FORECAST with hit 24 reaches windup at tick 8, holds it until 21 and snaps
        // at 24. FUTURE_PIN with hit 30 holds until 27.
        return new KeyframeAnim()
            .key(R_ARM, 0F,        -0.3F, 0F, +0.1F)
            .key(R_ARM, 8F,        -1.85F,-0.65F, 0.1F)   // 우측 어깨 앞으로
            .key(R_ARM, hit - 3,   -1.85F,-0.65F, 0.1F)   // windup 유지
            .key(R_ARM, hit,       -0.95F,-0.10F, 0.3F)   // 삽입 스냅 — 안으로
            .key(R_ARM, end,       -0.3F, 0F, 0.1F)
            .key(L_ARM, 0F,        -0.3F, 0F, -0.1F)
            .key(L_ARM, 8F,        -0.9F, +0.5F, -0.2F)
            .key(L_ARM, hit,       (strong ? -1.3F : -0.9F), +0.2F, -0.3F)
            .key(L_ARM, end,       -0.3F, 0F, -0.1F)
            .key(HEAD, 0F, 0F, 0F, 0F).key(HEAD, 8F, -0.15F, 0F, -0.1F)
            .key(HEAD, hit, 0.2F, 0F, 0F).key(HEAD, end, 0F, 0F, 0F)
            .key(LEAN, 0F, 0F).key(LEAN, 8F, -0.1F).key(LEAN, hit, 0.3F).key(LEAN, end, 0F)
            .key(R_LEG, 0F, 0.12F, 0F, 0.04F).key(R_LEG, 8F, 0.20F, 0F, 0.08F)
            .key(R_LEG, hit, -0.25F, 0F, 0.08F).key(R_LEG, end, 0.12F, 0F, 0.04F)
            .key(L_LEG, 0F, -0.15F, 0F, -0.04F).key(L_LEG, 8F, -0.20F, 0F, -0.08F)
            .key(L_LEG, hit, 0.25F, 0F, -0.06F).key(L_LEG, end, -0.15F, 0F, -0.04F);
    }

    /**
     * 주어진 move에 대해 애니메이션을 반환한다. 매핑이 없으면 {@code null}이므로
     * caller는 null을 처리해야 한다.
     */
    @Nullable
    public static KeyframeAnim get(ObserverMove move) {
        // Moves that were never put in the static block map to null.
        return ANIMS.get(move);
    }
}
