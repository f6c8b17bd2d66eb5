#!/bin/sh
# Remakes the media of the stand-in content server's sample books (needs Debian's ffmpeg).
# toc.json, time-index.json and users.txt are hand-written and are not touched here.
# Run from anywhere: sh stubs/server/make-media.sh
set -e
B="$(cd "$(dirname "$0")" && pwd)/books"
Q="-hide_banner -loglevel error -y"

# Book 1001: audio book, 180 s quiet 440 Hz tone, AAC-LC mono 8 kHz in 10 s MPEG-TS HLS segments.
cd "$B/1001" && rm -f seg*.ts index.m3u8
ffmpeg $Q -f lavfi -i "sine=frequency=440:duration=179.9,volume=0.1" -ac 1 -ar 8000 -c:a aac -b:a 12k \
  -f hls -hls_time 10 -hls_playlist_type vod -hls_segment_filename 'seg%03d.ts' index.m3u8

# Book 2001: video book, 30 s. Two video-only variants (H.264 baseline, 2 fps, keyframe every 2 s),
# two audio-only renditions (AAC-LC mono 8 kHz; en 440 Hz, fr 660 Hz), two WebVTT subtitle renditions.
cd "$B/2001" && rm -f *.ts *.m3u8 *.vtt
for v in "160x90 90p 12k 1.0" "320x180 180p 24k 1.1"; do
  set -- $v; size=$1; name=$2; rate=$3; level=$4
  ffmpeg $Q -f lavfi -i "testsrc=size=$size:rate=2:duration=30" -an -c:v libx264 -profile:v baseline -level:v $level \
    -pix_fmt yuv420p -g 4 -keyint_min 4 -sc_threshold 0 -b:v $rate -maxrate $rate -bufsize $rate \
    -f hls -hls_time 10 -hls_playlist_type vod -hls_segment_filename "v${name}_%03d.ts" "video_$name.m3u8"
done
for a in en:440 fr:660; do
  lang=${a%%:*}; freq=${a#*:}
  ffmpeg $Q -f lavfi -i "sine=frequency=$freq:duration=29.9,volume=0.1" -vn -ac 1 -ar 8000 -c:a aac -b:a 12k \
    -f hls -hls_time 10 -hls_playlist_type vod -hls_segment_filename "a${lang}_%03d.ts" "audio_$lang.m3u8"
done
# ffmpeg's MPEG-TS starts at PTS 1.4 s (126000 in 90 kHz): the VTT timestamp map ties cue 0 to it.
for s in "en:Opening:The middle part:The closing part" "es:Apertura:La parte central:La parte final"; do
  lang=${s%%:*}; r=${s#*:}; t1=${r%%:*}; r=${r#*:}; t2=${r%%:*}; t3=${r#*:}
  printf 'WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:126000,LOCAL:00:00:00.000\n\n1\n00:00:00.000 --> 00:00:10.000\n%s\n\n2\n00:00:10.000 --> 00:00:20.000\n%s\n\n3\n00:00:20.000 --> 00:00:30.000\n%s\n' \
    "$t1" "$t2" "$t3" > "subs_$lang.vtt"
  printf '#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:30\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:30.000,\nsubs_%s.vtt\n#EXT-X-ENDLIST\n' \
    "$lang" > "subs_$lang.m3u8"
done
cat > index.m3u8 <<'M3U'
#EXTM3U
#EXT-X-VERSION:4
#EXT-X-INDEPENDENT-SEGMENTS
#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",LANGUAGE="en",DEFAULT=YES,AUTOSELECT=YES,CHANNELS="1",URI="audio_en.m3u8"
#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="French",LANGUAGE="fr",DEFAULT=NO,AUTOSELECT=YES,CHANNELS="1",URI="audio_fr.m3u8"
#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",DEFAULT=NO,AUTOSELECT=YES,FORCED=NO,URI="subs_en.m3u8"
#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="Spanish",LANGUAGE="es",DEFAULT=NO,AUTOSELECT=YES,FORCED=NO,URI="subs_es.m3u8"
#EXT-X-STREAM-INF:BANDWIDTH=40000,RESOLUTION=160x90,FRAME-RATE=2.000,CODECS="avc1.42c00a,mp4a.40.2",AUDIO="aud",SUBTITLES="subs"
video_90p.m3u8
#EXT-X-STREAM-INF:BANDWIDTH=50000,RESOLUTION=320x180,FRAME-RATE=2.000,CODECS="avc1.42c00b,mp4a.40.2",AUDIO="aud",SUBTITLES="subs"
video_180p.m3u8
M3U
